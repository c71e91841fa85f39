package nl.raldarel.bics2.applic.spa.file.convert;

import nl.raldarel.bics2.api.model.ELanguage;

/**
 * Maps the SPA language to the language of the entities; both enums have the same names.
 */
public final class LanguageMapper {

    private LanguageMapper() {
        // static util class
    }

    public static nl.raldarel.bics2.common.entity.ELanguage toEntity(ELanguage language) {
        if (language == null) {
            return null;
        }
        return nl.raldarel.bics2.common.entity.ELanguage.valueOf(language.name());
    }
}
