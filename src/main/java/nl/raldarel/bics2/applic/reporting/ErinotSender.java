/*
 * Sends an ERINOT for one cargo voyage. The new, modification and cancellation calls all pass
 * through sendErinot, which differ only in the previous message id and the function type.
 * validateForSend checks the voyage as it was given, while each send reports the result of
 * filterPropertySheetItems rather than that voyage.
 */
package nl.raldarel.bics2.applic.reporting;

import nl.raldarel.bics2.applic.validation.FileValidationHandler;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.comm.EMessageFunctionType;
import nl.raldarel.bics2.common.access.comm.IErinotReportingHandler;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;

/**
 * Uses the ERI interface to send an ERINOT message.
 */
class ErinotSender implements IReportingUnitSender {

    private final CPCargoVoyage cpCargoVoyage;

    private final FileValidationHandler fileValidationHandler;

    private final IErinotReportingHandler erinotReportingHandler;

    ErinotSender(CPCargoVoyage cargoVoyage, IErinotReportingHandler erinotReportingHandler,
        FileValidationHandler fileValidationHandler) {
        cpCargoVoyage = cargoVoyage;
        this.fileValidationHandler = fileValidationHandler;
        this.erinotReportingHandler = erinotReportingHandler;
    }

    @Override
    public String sendNew() throws ValidationException {
        // A new message refers to no earlier one, so the previous id is null.
        return sendErinot(null, EMessageFunctionType.NEW);
    }

    @Override
    public String sendModification(String previousMessageId) throws ValidationException {
        return sendErinot(previousMessageId, EMessageFunctionType.MODIFICATION);
    }

    @Override
    public String sendCancelation(String previousMessageId) throws ValidationException {
        return sendErinot(previousMessageId, EMessageFunctionType.CANCELLATION);
    }

    /**
     * Public so that callers can send function types that have no method of their own in the
     * sender interface. It returns the id that the reporting handler gives back.
     */
    public String sendErinot(String previousMessageId, EMessageFunctionType messageFunctionType) throws ValidationException {
        CPCargoVoyage filteredCargoVoyage = fileValidationHandler.filterPropertySheetItems(cpCargoVoyage);
        return erinotReportingHandler.reportErinot(filteredCargoVoyage, previousMessageId, messageFunctionType);
    }

    @Override
    public void validateForSend() throws ValidationException {
        // Checks the voyage that was passed to the constructor, not the filtered version that a
        // send reports.
        fileValidationHandler.validate(cpCargoVoyage, false);
    }

    @Override
    public ReportingUnitEntity getReportingUnit() {
        return cpCargoVoyage.entity();
    }
}
