package nl.raldarel.bics2.applic;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import nl.technolution.hibernate.SessionContext;

/**
 * The program as the tests use it: the injector of {@link Bics2Module} on an in-memory database and a
 * temporary data folder; {@link #start()} starts it as {@link Bics2Main} does, on a free port.
 */
public final class TestApp implements AutoCloseable {

    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final String database;
    private final Bics2Settings settings;
    private final SessionContext sessionContext;
    private final Injector injector;
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private Bics2Main main;

    public TestApp() throws IOException {
        this(Files.createTempDirectory("bics2-test").toFile(), "test" + DATABASES.incrementAndGet());
    }

    /**
     * A new injector on the data folder and database of another, as a restart of the program sees them.
     */
    public TestApp(TestApp other) throws IOException {
        this(other.settings.getDataFolder(), other.database);
    }

    private TestApp(File dataFolder, String database) throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            this.settings = new Bics2Settings(dataFolder, socket.getLocalPort());
        }
        this.database = database;
        this.sessionContext = Bics2Main.openDatabase("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
        this.injector = Guice.createInjector(new Bics2Module(sessionContext, settings));
    }

    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }

    public TestApp start() throws Exception {
        main = new Bics2Main(injector);
        main.start();
        return this;
    }

    public URI uri(String path) {
        return URI.create("http://127.0.0.1:" + settings.getPort() + path);
    }

    /**
     * A request to the started program with a JSON body or none, keeping the session cookie that a login sets.
     */
    public HttpResponse<String> http(String method, String path, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri(path));
        if (json != null) {
            request.header("Content-Type", "application/json");
        }
        request.method(method, json == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(json));
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Override
    public void close() throws Exception {
        if (main != null) {
            main.stop();
        }
        sessionContext.getSessionFactory().close();
    }
}
