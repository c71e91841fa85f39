package nl.raldarel.bics2.applic.translation;

import java.util.Collections;
import java.util.List;

import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * A set of translations, looked up by key and language.
 */
public final class Translations {

    private final List<Translation> translations;

    public Translations(List<Translation> translations) {
        this.translations = translations;
    }

    public static Translations empty() {
        return new Translations(Collections.emptyList());
    }

    /**
     * @return the translation, or the key itself as its text when the set does not hold it
     */
    public Translation getTranslation(String key, ELanguage language) {
        return translations.stream()
                .filter(translation -> translation.getKey().equals(key) && translation.getLanguage() == language)
                .findFirst()
                .orElseGet(() -> new Translation(key, key, language));
    }
}
