package nl.raldarel.bics2.applic.reporting.refresh;

import nl.raldarel.bics2.common.access.reference.ReferenceDataRefresher;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;

/**
 * Brings the reference entities of a file to the newest reference data.
 */
public interface IBicsFileRefresher {

    ReferenceDataRefresher.IRefreshResult refresh(CPBicsFile file);
}
