// Stand-in for the reference data server, from which the program downloads its reference data set.
package nl.raldarel.bics2.standin;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves a data set file (referencedata.json next to this one for the program, read again for each request) at
 * /referencedata and its version at /referencedata/version.
 */
public final class ReferenceDataServer {

    private ReferenceDataServer() {
    }

    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/referencedata", exchange -> {
            String data = Files.readString(file);
            String version = JsonParser.parseString(data).getAsJsonObject().get("version").getAsString();
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/version") ? version : data)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Reference data server on http://127.0.0.1:" + server.getAddress().getPort() + "/referencedata");
        return server;
    }
}
