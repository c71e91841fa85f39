// Stand-in for the update server, which offers the newest software version with its change logs and installer.
package nl.raldarel.bics2.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Answers /update/version with the data file (read again for each request: version, dismissable, messageKey,
 * changeLogs per language, installer) and /update/installer with the installer file named there, from the
 * data file's folder; prints the query string of each request.
 */
public final class UpdateServer {

    private UpdateServer() {
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update/", exchange -> {
            System.out.println("Update server " + exchange.getRequestURI().getPath() + " query: " + exchange.getRequestURI().getRawQuery());
            String newest = Files.readString(dataFile);
            byte[] answer = exchange.getRequestURI().getPath().endsWith("/installer")
                ? Files.readAllBytes(dataFile.resolveSibling(new Gson().fromJson(newest, JsonObject.class).get("installer").getAsString()))
                : newest.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("Update server on http://127.0.0.1:" + port + "/update, offering " + dataFile);
        return server;
    }
}
