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
        setStatus(reportingUnits.get(), EOperationalStatus.ARCHIVED, EAMError.REPORTING_UNIT_NOT_ARCHIVABLE);
    }

    // Marks all given reporting units deleted, or none of them when one is still waiting for the answer to a
    // message. The clean-up task removes the file later.
    public static void deleteReportingUnits(Collection<? extends ReportingUnitEntity> units) throws ValidationException {
        setStatus(units, EOperationalStatus.DELETED, EAMError.REPORTING_UNIT_NOT_DELETABLE);
    }

    private static void setStatus(Collection<? extends ReportingUnitEntity> units, EOperationalStatus status,
            EAMError refusal) throws ValidationException {
        for (ReportingUnitEntity unit : units) {
            if (ReportingUnitHelper.isReporting(unit.getOperationalStatus().getValue())) {
                throw new ValidationException(refusal, unit.getPrimaryKey());
            }
        }
        for (ReportingUnitEntity unit : units) {
            unit.setOperationalStatus(status);
        }
    }
}
