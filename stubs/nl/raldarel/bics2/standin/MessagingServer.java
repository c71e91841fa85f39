// Stand-in for the messaging server of the authorities, which receives the program's ERINOT and PAXLST messages
// by web service and by mail and answers each, and (GreenMail) for the home account's SMTP and POP3 servers.
package nl.raldarel.bics2.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Checks each message and answers it accepted, or rejected with a code and text: a POST to /eri with basic
 * authentication gets the answer as its response, a mail to the server's address gets it as a reply mail.
 */
public final class MessagingServer {

    private static final Gson GSON = new Gson();

    private static final AtomicLong LAST_ID = new AtomicLong();

    private static Session mailSession;

    private MessagingServer() {
    }

    /**
     * Starts the mail servers (with any user name and password accepted), the web service and the mail check.
     */
    public static void start(int httpPort, int smtpPort, int pop3Port, String emailAddress) throws IOException {
        new GreenMail(new ServerSetup[] { new ServerSetup(smtpPort, "127.0.0.1", "smtp"), new ServerSetup(pop3Port, "127.0.0.1", "pop3") })
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.createContext("/eri", exchange -> {
            String[] credentials = decode(exchange.getRequestHeaders().getFirst("Authorization")).split(":", 2);
            byte[] answer = new byte[0];
            int status = 401;
            if (credentials.length == 2 && !credentials[0].isEmpty() && !credentials[1].isEmpty()) {
                answer = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        Properties smtp = new Properties();
        smtp.put("mail.smtp.host", "127.0.0.1");
        smtp.put("mail.smtp.port", String.valueOf(smtpPort));
        smtp.put("mail.from", emailAddress);
        Session session = Session.getInstance(smtp);
        mailSession = session;
        Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(() -> answerMail(session, pop3Port, emailAddress), 1, 1,
                TimeUnit.SECONDS);
        System.out.println("Messaging server on http://127.0.0.1:" + httpPort + "/eri and " + emailAddress + "; SMTP " + smtpPort
                + ", POP3 " + pop3Port);
    }

    private static String decode(String authorization) {
        return authorization == null || !authorization.startsWith("Basic ") ? ""
                : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
    }

    private static void answerMail(Session session, int pop3Port, String emailAddress) {
        try (Store store = session.getStore("pop3")) {
            store.connect("127.0.0.1", pop3Port, emailAddress, emailAddress);
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_WRITE);
            for (Message mail : inbox.getMessages()) {
                Message reply = mail.reply(false);
                reply.setFrom(mail.getRecipients(Message.RecipientType.TO)[0]);
                reply.setText(answer(mail.getContent().toString()));
                Transport.send(reply);
                mail.setFlag(Flags.Flag.DELETED, true);
            }
            inbox.close(true);
        } catch (Exception e) {
            System.out.println("Messaging server mail check failed: " + e);
        }
    }

    static String answer(String text) {
        String messageId = null;
        String[] rejection;
        try {
            JsonObject message = GSON.fromJson(text, JsonObject.class);
            messageId = string(message, "messageId");
            rejection = check(message);
            if (rejection == null && message.has("copyTo")) {
                forward(message, text);
            }
        } catch (RuntimeException e) {
            rejection = new String[] { "E00", "The message can not be read" };
        }
        System.out.println("Messaging server: message " + messageId + (rejection == null ? " accepted" : " rejected: " + String.join(" ", rejection)));
        Map<String, Object> answer = new HashMap<>();
        answer.put("messageId", "R" + LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
        answer.put("previousMessageId", messageId);
        answer.put("accepted", rejection == null);
        answer.put("errorCode", rejection == null ? null : rejection[0]);
        answer.put("errorText", rejection == null ? null : rejection[1]);
        return GSON.toJson(answer);
    }

    /**
     * Mails a copy of an accepted message to each address that the message names.
     */
    private static void forward(JsonObject message, String text) {
        for (JsonElement address : message.getAsJsonArray("copyTo")) {
            try {
                MimeMessage copy = new MimeMessage(mailSession);
                copy.setRecipients(Message.RecipientType.TO, address.getAsString());
                copy.setSubject("Copy of " + string(message, "type") + " " + string(message, "messageId"));
                copy.setText(text, "UTF-8");
                Transport.send(copy);
            } catch (MessagingException e) {
                System.out.println("Messaging server could not forward a copy to " + address + ": " + e);
            }
        }
    }

    /**
     * The code and text of the first rule that the message breaks, null when it keeps them all.
     */
    private static String[] check(JsonObject message) {
        String function = string(message, "function");
        if (string(message, "messageId") == null || function == null) {
            return new String[] { "E00", "The message has no id or function" };
        }
        if (string(message.getAsJsonObject("sender"), "id") == null) {
            return new String[] { "E01", "The sender is not identified" };
        }
        if (!"NEW".equals(function) && string(message, "previousMessageId") == null) {
            return new String[] { "E02", "A " + function + " needs the id of the previous message" };
        }
        if (string(message, "recipient") == null) {
            return new String[] { "E03", "The message has no recipient" };
        }
        return "PAXLST".equals(string(message, "type")) ? checkPersons(message.getAsJsonArray("persons")) : checkVoyage(message);
    }

    private static String[] checkVoyage(JsonObject message) {
        JsonArray vessels = message.getAsJsonObject("convoy").getAsJsonArray("vessels");
        if (vessels.size() == 0) {
            return new String[] { "E10", "The convoy has no vessels" };
        }
        for (JsonElement vessel : vessels) {
            String idType = string(vessel.getAsJsonObject(), "idType");
            if (!"ENI".equals(idType) && !"IMO".equals(idType)) {
                return new String[] { "E11", "Vessel " + string(vessel.getAsJsonObject(), "name") + " has no ENI or IMO number" };
            }
        }
        JsonArray route = message.getAsJsonArray("route");
        if (route.size() < 2) {
            return new String[] { "E12", "The route needs an origin and a destination" };
        }
        for (int i = 1; i < route.size(); i++) {
            JsonObject from = route.get(i - 1).getAsJsonObject();
            JsonObject to = route.get(i).getAsJsonObject();
            String departure = string(from, "etd");
            String arrival = string(to, "eta");
            if (departure != null && arrival != null && OffsetDateTime.parse(arrival).isBefore(OffsetDateTime.parse(departure))) {
                return new String[] { "E13", "The arrival at " + string(to, "location") + " lies before the departure from "
                        + string(from, "location") };
            }
        }
        for (JsonElement consignment : message.getAsJsonArray("consignments")) {
            for (JsonElement good : consignment.getAsJsonObject().getAsJsonArray("goods")) {
                JsonObject item = good.getAsJsonObject();
                if (item.get("dangerous").getAsBoolean() && (string(item, "unNumber") == null || string(item, "hazardClass") == null)) {
                    return new String[] { "E14", "A dangerous good has no UN number or hazard class" };
                }
                if (item.get("grossWeightKg").getAsLong() <= 0) {
                    return new String[] { "E15", "A good item has no gross weight" };
                }
            }
        }
        return null;
    }

    private static String[] checkPersons(JsonArray persons) {
        if (persons.size() == 0) {
            return new String[] { "E20", "The list has no persons" };
        }
        for (int i = 0; i < persons.size(); i++) {
            JsonObject person = persons.get(i).getAsJsonObject();
            if (string(person, "familyName") == null || string(person, "nationality") == null || string(person, "dateOfBirth") == null
                    || string(person, "passport") == null && string(person, "identityCard") == null && string(person, "seamansBook") == null) {
                return new String[] { "E21", "Person " + (i + 1) + " lacks a family name, nationality, date of birth or identity document number" };
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() || value.getAsString().isBlank() ? null : value.getAsString();
    }
}
