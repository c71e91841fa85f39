package nl.raldarel.bics2.applic.entity.message;

import nl.raldarel.bics2.common.access.comm.EMessageFunctionType;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

/**
 * The kind of message that is reported for a reporting unit.
 */
public enum EMessageNotificationType {
    NEW(EOperationalStatus.ACTIVE_REPORTING_NEW, EMessageFunctionType.NEW),
    MODIFICATION(EOperationalStatus.ACTIVE_REPORTING_MODIFY, EMessageFunctionType.MODIFICATION),
    CANCELLATION(EOperationalStatus.ACTIVE_REPORTING_CANCEL, EMessageFunctionType.CANCELLATION),
    INTERRUPTION(EOperationalStatus.ACTIVE_REPORTING_INTERRUPTION, EMessageFunctionType.INTERRUPTION),
    END_OF_VOYAGE(EOperationalStatus.ACTIVE_REPORTING_END, EMessageFunctionType.END_OF_VOYAGE),
    RESTART(EOperationalStatus.ACTIVE_REPORTING_RESTART, EMessageFunctionType.RESTART);

    private final EOperationalStatus operationalStatus;
    private final EMessageFunctionType messageFunctionType;

    EMessageNotificationType(EOperationalStatus operationalStatus, EMessageFunctionType messageFunctionType) {
        this.operationalStatus = operationalStatus;
        this.messageFunctionType = messageFunctionType;
    }

    // The operational status of the reporting unit while this message is being reported.
    public EOperationalStatus getOperationalStatus() {
        return operationalStatus;
    }

    public EMessageFunctionType toMessageFunctionType() {
        return messageFunctionType;
    }
}
