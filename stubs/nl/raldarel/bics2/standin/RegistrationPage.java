// Stand-in for the key registration page of the messaging server (a sign-in service), to which the program's
// start-registration page posts the organisation's signed registration request.
package nl.raldarel.bics2.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Takes the form field "data" (the Base64 registration request: account, publicKey, returnUrl, signature) at
 * /register, checks the signature with the request's public key and redirects (303) to its returnUrl with
 * the Base64 response message as "data": success, or a refusal with its reason in Dutch and English when the
 * signature does not hold or the key was registered before.
 */
public final class RegistrationPage {

    private static final Set<String> REGISTERED_KEYS = ConcurrentHashMap.newKeySet();

    private RegistrationPage() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/register", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                String data = URLDecoder.decode(body.substring(body.indexOf("data=") + 5).split("&")[0], StandardCharsets.UTF_8);
                Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
                String answer = answer(request);
                System.out.println("Registration page answers " + answer);
                exchange.getResponseHeaders().add("Location", text(request, "returnUrl") + "?data="
                        + URLEncoder.encode(Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(303, -1);
            } catch (Exception e) {
                System.out.println("Registration page refuses an unreadable request: " + e);
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Key registration page on http://127.0.0.1:" + port + "/register");
        return server;
    }

    private static String answer(Document request) throws GeneralSecurityException {
        byte[] publicKey = Base64.getDecoder().decode(text(request, "publicKey"));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        String account = request.getElementsByTagName("account").getLength() == 0 ? "" : text(request, "account");
        signature.update(account.getBytes(StandardCharsets.UTF_8));
        signature.update(publicKey);
        signature.update(text(request, "returnUrl").getBytes(StandardCharsets.UTF_8));
        if (!signature.verify(Base64.getDecoder().decode(text(request, "signature")))) {
            return refusal("De ondertekening van de aanvraag klopt niet.", "The signature of the request is not valid.");
        }
        if (!REGISTERED_KEYS.add(text(request, "publicKey"))) {
            return refusal("Deze sleutel is al geregistreerd.", "This key has already been registered.");
        }
        return "<responseMessage><success>true</success></responseMessage>";
    }

    private static String refusal(String errorNl, String errorEn) {
        return "<responseMessage><success>false</success><errorNl>" + errorNl + "</errorNl><errorEn>" + errorEn
            + "</errorEn></responseMessage>";
    }

    private static String text(Document document, String element) {
        return document.getElementsByTagName(element).item(0).getTextContent();
    }
}
