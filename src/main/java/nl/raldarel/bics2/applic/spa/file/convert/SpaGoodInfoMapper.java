package nl.raldarel.bics2.applic.spa.file.convert;

import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.GoodInfo;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;

/**
 * Maps goods of the reference data to the SPA good info: the ADN code of a dangerous good, the HS
 * code of another good, and the name in the language asked.
 */
public final class SpaGoodInfoMapper {

    private SpaGoodInfoMapper() {
        // static util class
    }

    public static GoodInfo fromDangerousGood(DangerousGood good, ELanguage language) {
        return new GoodInfo()
                .isDangerous(true)
                .code(good.getAdnrCode())
                .name(good.getName(LanguageMapper.toEntity(language)));
    }

    public static GoodInfo fromNonDangerousGood(NonDangerousGood good, ELanguage language) {
        return new GoodInfo()
                .isDangerous(false)
                .code(good.getHsCode())
                .name(good.getName(LanguageMapper.toEntity(language)));
    }
}
