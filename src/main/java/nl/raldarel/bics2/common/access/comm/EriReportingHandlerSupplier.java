/*
 * Hands out, for each data transaction, reporting handlers that build an ERINOT or PAXLST message,
 * add the copy-to addresses and the sender fields, and pass it to the transport. Data goes from
 * EriMessageBuilder through copyTo to send. copyTo reads the message type back from the built
 * JSON, so the builders' type property must be present. The handlers of one call to get share its
 * transaction, which both the route query and the transport use.
 */
package nl.raldarel.bics2.common.access.comm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import nl.raldarel.bics2.applic.persistence.dao.file.WaypointDao;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.message.EMessageType;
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
                // The sender address is read from the personal query service at every send. The
                // cargo voyage entity serves as both the reporting unit and the voyage.
                return (voyage, previousMessageId, function) -> send(dataTx, copyTo(dataTx,
                        EriMessageBuilder.erinot(voyage, provider, personalQueryService.getSenderAddress()), voyage.entity(),
                        voyage.entity()), previousMessageId, function);
            }

            @Override
            public IPaxlstReportingHandler getPaxlstReportingHandler(Provider provider) {
                // For PAXLST the person extension is the reporting unit, and its voyage supplies
                // the route.
                return (persons, previousMessageId, function) -> send(dataTx, copyTo(dataTx,
                        EriMessageBuilder.paxlst(persons, provider), persons.entity(), persons.entity().getVoyage()),
                        previousMessageId, function);
            }
        };
    }

    /**
     * Adds the addresses that get a copy of the message: the reporting unit's own, and the additional recipients of
     * the message type whose conditions are met by the voyage's route (or that have none).
     */
    private JsonObject copyTo(IDataTx dataTx, JsonObject message, ReportingUnitEntity unit, CargoVoyage voyage) {
        // The route is queried for the voyage's file within the same transaction.
        List<Waypoint> route = new WaypointDao(dataTx).findByFile(voyage.getFile());
        // A LinkedHashSet keeps the unit's own addresses first and drops duplicates, so an address
        // that is also a configured recipient appears once.
        Set<String> addresses = new LinkedHashSet<>(unit.getCcEmailAddresses());
        EMessageType type = EMessageType.valueOf(message.get("type").getAsString());
        for (LocalRecipientsConfigEntry entry : configQueryService.getLocalConfig(LocalRecipientsConfig.class).findRecipients(type)) {
            // A recipient without conditions always gets a copy; otherwise a single met condition
            // is enough.
            if (entry.getConditions().isEmpty() || entry.getConditions().stream().anyMatch(condition -> meets(condition, route))) {
                addresses.add(entry.getEmailAddress());
            }
        }
        JsonArray copyTo = new JsonArray();
        addresses.forEach(copyTo::add);
        message.add("copyTo", copyTo);
        return message;
    }

    private static boolean meets(LocalRecipientCondition condition, List<Waypoint> route) {
        for (int i = 0; i < route.size(); i++) {
            // The first waypoint counts as origin, the last as destination and the rest as
            // waypoints, and a one-point route has only an origin. For route A, B, C a DESTINATION
            // condition is tested against C only, as a prefix match on its SRS code. Waypoints
            // without a location are skipped.
            ELocationType type = i == 0 ? ELocationType.ORIGIN : i == route.size() - 1 ? ELocationType.DESTINATION : ELocationType.WAYPOINT;
            if (type == condition.getLocationType() && route.get(i).getLocation() != null
                    && route.get(i).getLocation().getSrsCode().startsWith(condition.getIsrsPart())) {
                return true;
            }
        }
        return false;
    }

    private String send(IDataTx dataTx, JsonObject message, String previousMessageId, EMessageFunctionType function)
            throws ValidationException {
        HomeAccountConfig account = configQueryService.getLocalConfig(HomeAccountConfig.class);
        // A home account without a user name counts as absent, so the built message is dropped and
        // nothing is handed to the transport.
        if (account.getUsername() == null) {
            throw new ValidationException(ECLError.NO_HOME_ACCOUNT);
        }
        // The new id is written into the message and also returned, so the caller can pass it as
        // previousMessageId to a later modification or cancellation.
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
