package nl.raldarel.bics2.common.access.reference;

import org.joda.time.DateTime;

/**
 * State of the reference data download; the last update time is null before the first.
 */
public interface IReferenceUpdateService {

    ERdsUpdateState getCurrentState();

    DateTime getLastUpdateTime();
}
