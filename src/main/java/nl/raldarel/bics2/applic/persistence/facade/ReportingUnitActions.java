package nl.raldarel.bics2.applic.persistence.facade;

import java.util.Collection;
import java.util.function.Supplier;

import nl.raldarel.bics2.applic.persistence.helper.ReportingUnitHelper;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

/**
 * Actions that change the operational status of reporting units.
 */
public final class ReportingUnitActions {

    private ReportingUnitActions() {
    }

    // Archives all given reporting units, or none of them when one is still waiting for the answer
    // to a message.
    public static void archiveReportingUnits(Supplier<? extends Collection<? extends ReportingUnitEntity>> reportingUnits)
            throws ValidationException {
        Collection<? extends ReportingUnitEntity> units = reportingUnits.get();
        for (ReportingUnitEntity unit : units) {
            if (ReportingUnitHelper.isReporting(unit.getOperationalStatus().getValue())) {
                throw new ValidationException(EAMError.REPORTING_UNIT_NOT_ARCHIVABLE, unit.getPrimaryKey());
            }
        }
        for (ReportingUnitEntity unit : units) {
            unit.setOperationalStatus(EOperationalStatus.ARCHIVED);
        }
    }
}
