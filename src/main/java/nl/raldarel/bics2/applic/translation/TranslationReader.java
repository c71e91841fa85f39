package nl.raldarel.bics2.applic.translation;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.raldarel.bics2.common.entity.ELanguage;
import nl.technolution.core.Log;

import org.apache.logging.log4j.core.util.IOUtils;
import org.slf4j.Logger;

/**
 * Helper class to read translations from an inputstream containing an JSON object.
 */
public final class TranslationReader {

    /**
     * The path separator that indicates translation keys.
     */
    public static final String SEPARATOR = ".";

    /**
     * The character set used to read/write JSON files.
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private static final Logger LOG = Log.getLogger();

    /**
     * Creates a {@link Translations} for JSON formatted translation data by reading it from the given
     * {@link InputStream}.
     *
     * @param languageStream
     *            The stream to read the data from.
     * @param language
     *            The language of the given data.
     * @return The created translation not NULL.
     * @throws IOException
     *             When reading from the stream fails.
     */
    public Translations read(InputStream languageStream, ELanguage language) throws IOException {
        // A null stream means no data exists for the language. This is logged and gives an empty
        // set instead of failing.
        if (languageStream == null) {
            LOG.warn("No translation found for language {}", language);
            return Translations.empty();
        } else {
            return readTranslation(languageStream, language);
        }
    }

    /**
     * Returns the name of the file containing the translations for the given <code>language</code>.
     *
     * @param language
     *            The language for which to generate the name of the file containing the
     *            translations.
     * @return The name of the file that contains the translations for the given language. Never null.
     */
    public static String toFilename(ELanguage language) {
        // Uses the language's toString() in the name, so a change to that output changes which
        // file is looked up.
        return String.format("translations-%s.json", language);
    }

    private static Translations readTranslation(InputStream translations, ELanguage language)
        throws IOException {
        String jsonString = readStream(translations);
        Gson gson = new Gson();
        JsonElement translationJson = gson.fromJson(jsonString, JsonElement.class);
        // Throws IllegalStateException when the top-level JSON value is not an object.
        JsonObject translationTree = translationJson.getAsJsonObject();
        return getTranslations(translationTree, language);
    }

    private static Translations getTranslations(JsonObject tree, ELanguage language) {
        List<Translation> translations = new ArrayList<>();
        Set<Map.Entry<String, JsonElement>> entrySet = tree.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            // Top-level entries start with an empty prefix, so keys never begin with SEPARATOR.
            translations.addAll(jsonNodeToTranslation("", entry, language));
        }
        return new Translations(translations);
    }

    /**
     * Flattens nested objects recursively into dotted keys. Example: {"menu":{"save":"Opslaan"}}
     * gives the key "menu.save" with the text "Opslaan".
     */
    private static List<Translation> jsonNodeToTranslation(String key, Map.Entry<String, JsonElement> entry,
        ELanguage language) {
        List<Translation> translations = new ArrayList<>();
        if (entry.getValue().isJsonObject()) {
            JsonObject newEntry = (JsonObject) entry.getValue();
            for (Map.Entry<String, JsonElement> entryChild : newEntry.entrySet()) {
                translations.addAll(jsonNodeToTranslation(createTranslationKey(key, entry), entryChild, language));
            }
        } else {
            // Every value that is not an object must be a leaf. Gson's getAsString throws for JSON
            // null and for arrays that do not have exactly one element.
            translations.add(new Translation(createTranslationKey(key, entry),
                entry.getValue().getAsString(), language));
        }
        return translations;
    }

    private static String createTranslationKey(String key, Map.Entry<String, JsonElement> entry) {
        // Example: prefix "" with key "menu" gives "menu", and prefix "menu" with key "save" gives
        // "menu.save".
        return key.isEmpty() ? entry.getKey() : key + SEPARATOR + entry.getKey();
    }

    private static String readStream(InputStream stream) throws IOException {
        // Always decodes as UTF-8, matching CHARSET, whatever the platform default encoding is.
        return IOUtils.toString(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

}
