package nl.raldarel.bics2.applic.spa.referencedata;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.inject.Inject;
import javax.inject.Singleton;

import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;
import nl.raldarel.bics2.common.access.reference.ERdsUpdateState;
import nl.raldarel.bics2.common.access.reference.IRdsEventListener;
import nl.raldarel.bics2.common.access.reference.IReferenceUpdateService;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.component.config.TaskConfig;
import nl.raldarel.bics2.common.component.management.EventDefinition;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.Notification;
import nl.raldarel.bics2.common.entity.refdata.ReferenceEntity;
import nl.raldarel.bics2.common.persistence.PersistentClasses;
import nl.technolution.core.Log;
import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.SessionContext;

import org.hibernate.Session;
import org.joda.time.DateTime;
import org.slf4j.Logger;

/**
 * Downloads the reference data set from the reference data server (its version at url/version, the set at
 * the url) as a task (first at start) and on a manual update, when the server has another version than the
 * stored one. The set holds the entities of each reference entity class under its simple name; the new
 * entities replace every stored one of their class, which stays erased for the files that refer to it. Its
 * notifications (language, message, link, dismissable, validUntil) are added unless one with the same language
 * and message is stored, which keeps its dismissals.
 */
@Singleton
public final class ReferencedataUpdater extends TaskBase implements IReferencedataUpdater, IReferenceUpdateService {

    private static final Logger LOG = Log.getLogger();
    private static final Gson GSON = new Gson();

    private final IConfigDataService configService;
    private final SessionContext sessionContext;
    private final EventDefinition<IRdsEventListener> rdsEvent;
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(java.time.Duration.ofSeconds(10)).build();
    /** UPDATING until the first data set is stored. */
    private volatile ERdsUpdateState state;

    @Inject
    public ReferencedataUpdater(IConfigDataService configService, SessionContext sessionContext,
            EventDefinition<IRdsEventListener> rdsEvent) {
        this.configService = configService;
        this.sessionContext = sessionContext;
        this.rdsEvent = rdsEvent;
        this.state = getLastUpdateTime() == null ? ERdsUpdateState.UPDATING : ERdsUpdateState.IDLE;
    }

    /**
     * @throws IllegalStateException when the update failed, so that the task is retried
     */
    @Override
    public boolean execute() {
        if (!update()) {
            throw new IllegalStateException("Reference data update failed");
        }
        return true;
    }

    @Override
    public TaskConfig getTaskConfig() {
        ReferenceDataConfig config = configService.getGlobalConfig(ReferenceDataConfig.class);
        return new TaskConfig(config.getUpdateInterval(), config.getRetryInterval(), true);
    }

    @Override
    public void triggerUpdater() {
        update();
    }

    /**
     * Whether the server has another version than the stored one; false when it can't be asked.
     */
    @Override
    public boolean isReferencedataUpdateAvailable() {
        try {
            return !get("/version").equals(configService.getLocalConfig(RdsState.class).version);
        } catch (IOException e) {
            LOG.warn("Reference data server not reachable: {}", e.toString());
            return false;
        }
    }

    @Override
    public ERdsUpdateState getCurrentState() {
        return state;
    }

    @Override
    public DateTime getLastUpdateTime() {
        Long lastUpdate = configService.getLocalConfig(RdsState.class).lastUpdate;
        return lastUpdate == null ? null : new DateTime(lastUpdate);
    }

    /**
     * Fires the outcome to the reference data event listeners.
     * @return whether the reference data is up to date
     */
    private synchronized boolean update() {
        state = ERdsUpdateState.UPDATING;
        try {
            RdsState stored = configService.getLocalConfig(RdsState.class);
            String version = get("/version");
            if (!version.equals(stored.version)) {
                JsonObject data = JsonParser.parseString(get("")).getAsJsonObject();
                DataSession.run(sessionContext, dataTx -> store(dataTx.getHibernateSession(), data));
                stored.version = version;
                stored.lastUpdate = DateTime.now().getMillis();
                configService.saveLocalConfig(stored);
                LOG.info("Reference data version {} stored", version);
            }
        } catch (IOException | RuntimeException e) {
            LOG.warn("Reference data download failed", e);
            state = ERdsUpdateState.FAILED;
            rdsEvent.fire(IRdsEventListener::notifyDownloadFailed);
            return false;
        }
        state = ERdsUpdateState.IDLE;
        rdsEvent.fire(IRdsEventListener::notifyReferenceDataUpToDate);
        return true;
    }

    private static void store(Session session, JsonObject data) {
        for (Class<?> type : PersistentClasses.ALL) {
            JsonArray entities = data.getAsJsonArray(type.getSimpleName());
            if (ReferenceEntity.class.isAssignableFrom(type) && entities != null) {
                session.createQuery("update " + type.getSimpleName() + " set erased = true where erased = false")
                    .executeUpdate();
                entities.forEach(entity -> session.save(GSON.fromJson(entity, type)));
            }
        }
        JsonArray notifications = data.getAsJsonArray("Notification");
        for (JsonElement element : notifications == null ? new JsonArray() : notifications) {
            JsonObject notification = element.getAsJsonObject();
            ELanguage language = ELanguage.valueOf(notification.get("language").getAsString());
            String message = notification.get("message").getAsString();
            String validUntil = optional(notification, "validUntil");
            if (session.createQuery("select count(*) from Notification n where n.language = :language"
                    + " and n.message = :message", Long.class)
                    .setParameter("language", language)
                    .setParameter("message", message)
                    .uniqueResult() == 0) {
                session.save(new Notification(language, message, optional(notification, "link"),
                        notification.get("dismissable").getAsBoolean(),
                        validUntil == null ? null : new DateTime(validUntil)));
            }
        }
    }

    private static String optional(JsonObject object, String member) {
        return object.has(member) ? object.get(member).getAsString() : null;
    }

    private String get(String path) throws IOException {
        String url = configService.getGlobalConfig(ReferenceDataConfig.class).getUrl();
        try {
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url + path))
                .timeout(java.time.Duration.ofMinutes(1)).build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IOException("Reference data server answered " + response.statusCode());
            }
            return response.body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * The stored data set: its version and when it was stored.
     */
    public static final class RdsState implements ILocalConfig {

        private String version;
        private Long lastUpdate;
    }
}
