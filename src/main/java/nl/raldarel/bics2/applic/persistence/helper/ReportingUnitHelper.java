package nl.raldarel.bics2.applic.persistence.helper;

import java.util.Arrays;

import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.facade.ReportingUnitHandler;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.PersonExtension;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

/**
 * The operational status of a reporting unit after its message was sent, answered or failed.
 */
public final class ReportingUnitHelper {

    private ReportingUnitHelper() {
    }

    public static BicsFile getBicsFile(ReportingUnitEntity reportingUnit) {
        if (reportingUnit instanceof CargoVoyage) {
            return ((CargoVoyage) reportingUnit).getFile();
        } else if (reportingUnit instanceof PersonExtension) {
            return ((PersonExtension) reportingUnit).getVoyage().getFile();
        }
        throw new IllegalArgumentException("Unhandled reporting unit: " + reportingUnit.getClass());
    }

    // The status the reporting unit reached with its last confirmed message, or ACTIVE_UNREPORTED
    // when it has none.
    public static EOperationalStatus getPreviousStatus(ReportingUnitHandler reportingUnitHandler,
            ReportingUnitEntity reportingUnit) {
        MessageSummary previousMessage = reportingUnitHandler.getPreviousMessage(reportingUnit);
        return previousMessage == null ? EOperationalStatus.ACTIVE_UNREPORTED : previousMessage.getOperationalStatus();
    }

    // An accepted message moves a reporting state to its reported state; a refused one moves it back
    // to the previous status. Any other status is kept.
    public static EOperationalStatus getOperationalStatusForResponse(EOperationalStatus currentStatus,
            EOperationalStatus previousStatus, boolean accepted) {
        if (!accepted) {
            return getOperationalStatusForSendFailure(currentStatus, previousStatus);
        }
        switch (currentStatus) {
            case ACTIVE_REPORTING_NEW:
            case ACTIVE_REPORTING_MODIFY:
            case ACTIVE_REPORTING_RESTART:
                return EOperationalStatus.ACTIVE_REPORTED;
            case ACTIVE_REPORTING_CANCEL:
                return EOperationalStatus.ACTIVE_CANCELED;
            case ACTIVE_REPORTING_END:
                return EOperationalStatus.ACTIVE_REPORTED_END;
            case ACTIVE_REPORTING_INTERRUPTION:
                return EOperationalStatus.ACTIVE_REPORTED_INTERRUPTED;
            default:
                return currentStatus;
        }
    }

    // A reporting state goes back to the previous status; any other status is kept.
    public static EOperationalStatus getOperationalStatusForSendFailure(EOperationalStatus currentStatus,
            EOperationalStatus previousStatus) {
        return isReporting(currentStatus) ? previousStatus : currentStatus;
    }

    public static boolean isReporting(EOperationalStatus status) {
        return Arrays.stream(EMessageNotificationType.values()).anyMatch(type -> type.getOperationalStatus() == status);
    }
}
