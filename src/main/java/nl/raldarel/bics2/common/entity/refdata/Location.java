package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * A location of the waterways with its SRS code and, where it is one, the name of its terminal.
 */
@Entity
@Table(name = "location")
public final class Location extends ReferenceEntity {

    @Column
    private String srsCode;

    @Column
    private String termNl;

    @Column
    private String termEn;

    @Column
    private String termFr;

    @Column
    private String termDe;

    private Location() {
    }

    public String getSrsCode() {
        return srsCode;
    }

    public String getTerm(ELanguage language) {
        return select(language, termNl, termEn, termFr, termDe);
    }
}
