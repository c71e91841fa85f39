/*
 * Reads each config by parsing its JSON file with one shared Gson instance, and parses an empty
 * object when the file is absent, so a type with no file gets its field initializers and a partial
 * file replaces only the keys it holds. Local configs are written back whole by saveLocalConfig,
 * under the same lock as getLocalConfig. The version comes straight from the injected version
 * info.
 */
package nl.raldarel.bics2.applic.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.inject.Inject;
import javax.inject.Singleton;

import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.access.config.IConfigUpdateService;
import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;
import nl.raldarel.bics2.common.type.VersionInfo;

import org.joda.time.Duration;

/**
 * The configs as JSON files of the data folder: a global group is its class's defaults overridden by
 * config/&lt;group&gt;.json, a local config is stored in local/&lt;class name&gt;.json. Durations are seconds.
 */
@Singleton
public final class JsonConfigService implements IConfigDataService, IConfigUpdateService {

    /**
     * Pretty printing keeps saved local files readable; nullSafe makes a null Duration read and
     * write as JSON null, so it never reaches getStandardSeconds.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .registerTypeAdapter(Duration.class, new TypeAdapter<Duration>() {
                @Override
                public void write(JsonWriter out, Duration value) throws IOException {
                    // Only whole seconds are kept: a duration of 90500 ms is written as 90.
                    out.value(value.getStandardSeconds());
                }

                @Override
                public Duration read(JsonReader in) throws IOException {
                    return Duration.standardSeconds(in.nextLong());
                }
            }.nullSafe())
            .create();

    private final File dataFolder;
    private final VersionInfo versionInfo;

    @Inject
    public JsonConfigService(Bics2Settings settings, VersionInfo versionInfo) {
        this.dataFolder = settings.getDataFolder();
        this.versionInfo = versionInfo;
    }

    @Override
    public <T extends IGlobalConfig> T getGlobalConfig(Class<T> type) {
        // The type must carry @GroupConfig, e.g. ModeConfig reads config/am_mode.json under the
        // data folder.
        return read(new File(dataFolder, "config/" + type.getAnnotation(GroupConfig.class).value() + ".json"), type);
    }

    @Override
    public synchronized <T extends ILocalConfig> T getLocalConfig(Class<T> type) {
        return read(localFile(type), type);
    }

    @Override
    public synchronized void saveLocalConfig(ILocalConfig config) {
        // Uses the runtime class, so the saved file is found again only by getLocalConfig with
        // that same class.
        File file = localFile(config.getClass());
        try {
            // Creates the local folder on the first save.
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), GSON.toJson(config), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getCurrentVersion() {
        return versionInfo.getReleaseNr();
    }

    private File localFile(Class<?> type) {
        // The fully qualified class name, e.g.
        // local/nl.raldarel.bics2.applic.config.FirstLoginLocalConfig.json.
        return new File(dataFolder, "local/" + type.getName() + ".json");
    }

    private static <T> T read(File file, Class<T> type) {
        try {
            // A missing file gives a default instance, not null.
            return GSON.fromJson(file.exists() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "{}", type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
