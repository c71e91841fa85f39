package nl.raldarel.bics2.applic.entity.message;

import java.util.EnumSet;
import java.util.Set;

import nl.raldarel.bics2.common.access.comm.EMessageFunctionType;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

/**
 * The kind of message that is reported for a reporting unit.
 */
public enum EMessageNotificationType {
    NEW(EOperationalStatus.ACTIVE_REPORTING_NEW, EMessageFunctionType.NEW, true, EOperationalStatus.PLANNED,
            EOperationalStatus.ACTIVE_UNREPORTED),
    MODIFICATION(EOperationalStatus.ACTIVE_REPORTING_MODIFY, EMessageFunctionType.MODIFICATION, true,
            EOperationalStatus.ACTIVE_REPORTED),
    CANCELLATION(EOperationalStatus.ACTIVE_REPORTING_CANCEL, EMessageFunctionType.CANCELLATION, true,
            EOperationalStatus.ACTIVE_REPORTED),
    INTERRUPTION(EOperationalStatus.ACTIVE_REPORTING_INTERRUPTION, EMessageFunctionType.INTERRUPTION, false,
            EOperationalStatus.ACTIVE_REPORTED),
    END_OF_VOYAGE(EOperationalStatus.ACTIVE_REPORTING_END, EMessageFunctionType.END_OF_VOYAGE, false,
            EOperationalStatus.ACTIVE_REPORTED, EOperationalStatus.ACTIVE_REPORTED_INTERRUPTED),
    RESTART(EOperationalStatus.ACTIVE_REPORTING_RESTART, EMessageFunctionType.RESTART, false,
            EOperationalStatus.ACTIVE_REPORTED_INTERRUPTED);

    private final EOperationalStatus operationalStatus;
    private final EMessageFunctionType messageFunctionType;
    private final boolean forPersons;
    private final Set<EOperationalStatus> allowedFrom;

    EMessageNotificationType(EOperationalStatus operationalStatus, EMessageFunctionType messageFunctionType,
            boolean forPersons, EOperationalStatus first, EOperationalStatus... rest) {
        this.operationalStatus = operationalStatus;
        this.messageFunctionType = messageFunctionType;
        this.forPersons = forPersons;
        this.allowedFrom = EnumSet.of(first, rest);
    }

    // The operational status of the reporting unit while this message is being reported.
    public EOperationalStatus getOperationalStatus() {
        return operationalStatus;
    }

    public EMessageFunctionType toMessageFunctionType() {
        return messageFunctionType;
    }

    // Whether a reporting unit of the message type may report this message in the given status. A PAXLST only
    // knows NEW, MODIFICATION and CANCELLATION.
    public boolean isAllowed(EMessageType messageType, EOperationalStatus status) {
        return (messageType == EMessageType.ERINOT || forPersons) && allowedFrom.contains(status);
    }
}
