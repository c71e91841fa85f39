package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * Reference data from the reference data server, named in each language.
 */
@MappedSuperclass
public abstract class ReferenceEntity extends DomainEntity {

    @Column
    private String nameNl;

    @Column
    private String nameEn;

    @Column
    private String nameFr;

    @Column
    private String nameDe;

    /**
     * The name in the language, or the English name when that language has none.
     */
    public String getName(ELanguage language) {
        return select(language, nameNl, nameEn, nameFr, nameDe);
    }

    protected static String select(ELanguage language, String nl, String en, String fr, String de) {
        String text = language == ELanguage.NL ? nl : language == ELanguage.FR ? fr : language == ELanguage.DE ? de : en;
        return text != null ? text : en;
    }
}
