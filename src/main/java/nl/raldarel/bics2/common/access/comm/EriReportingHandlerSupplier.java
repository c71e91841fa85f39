package nl.raldarel.bics2.common.access.comm;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.entity.refdata.Provider;
import nl.technolution.hibernate.IDataTx;

/**
 * The reporting handlers of a data transaction: each builds its message for the provider, with the home
 * account's sender, and has the transport send it once the transaction commits.
 */
public final class EriReportingHandlerSupplier implements IEriReportingHandlerSupplier {

    private final IConfigQueryService configQueryService;

    private final IPersonalQueryService personalQueryService;

    private final EriTransport transport;

    @Inject
    public EriReportingHandlerSupplier(IConfigQueryService configQueryService, IPersonalQueryService personalQueryService,
            EriTransport transport) {
        this.configQueryService = configQueryService;
        this.personalQueryService = personalQueryService;
        this.transport = transport;
    }

    @Override
    public IEriReportingHandler get(IDataTx dataTx) {
        return new IEriReportingHandler() {
            @Override
            public IErinotReportingHandler getErinotReportingHandler(Provider provider) {
                return (voyage, previousMessageId, function) -> send(dataTx,
                        EriMessageBuilder.erinot(voyage, provider, personalQueryService.getSenderAddress()), previousMessageId, function);
            }

            @Override
            public IPaxlstReportingHandler getPaxlstReportingHandler(Provider provider) {
                return (persons, previousMessageId, function) -> send(dataTx, EriMessageBuilder.paxlst(persons, provider),
                        previousMessageId, function);
            }
        };
    }

    private String send(IDataTx dataTx, JsonObject message, String previousMessageId, EMessageFunctionType function)
            throws ValidationException {
        HomeAccountConfig account = configQueryService.getLocalConfig(HomeAccountConfig.class);
        if (account.getAccountType() == null || account.getSenderConfig() == null) {
            throw new ValidationException(ECLError.NO_HOME_ACCOUNT);
        }
        String messageId = EriTransport.newId("M");
        message.addProperty("messageId", messageId);
        message.addProperty("function", function.name());
        message.addProperty("previousMessageId", previousMessageId);
        SenderConfig senderConfig = account.getSenderConfig();
        JsonObject sender = new JsonObject();
        sender.addProperty("id", senderConfig.getSenderId());
        sender.addProperty("ediMailbox", senderConfig.getEdiMailboxNumber());
        sender.addProperty("emailAddress", senderConfig.getEmailAddress());
        sender.addProperty("reportingId", senderConfig.getReportingId());
        message.add("sender", sender);
        transport.sendAfterCommit(dataTx, account, messageId, message);
        return messageId;
    }
}
