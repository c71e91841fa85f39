/*
 * Holds one immutable triple of key, text and language. Translations looks it up by key and
 * language, and when none is stored it makes one whose text is the key itself.
 */
package nl.raldarel.bics2.applic.translation;

import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * The text of one translation key in one language.
 */
public final class Translation {

    private final String key;
    private final String translation;
    private final ELanguage language;

    public Translation(String key, String translation, ELanguage language) {
        this.key = key;
        this.translation = translation;
        this.language = language;
    }

    public String getKey() {
        return key;
    }

    public String getTranslation() {
        return translation;
    }

    public ELanguage getLanguage() {
        return language;
    }
}
