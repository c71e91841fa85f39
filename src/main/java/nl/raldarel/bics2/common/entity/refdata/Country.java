/*
 * Reference-data country that adds its two-letter and three-letter UN codes to the per-language
 * names of ReferenceEntity. It has no setters, so its values come only through the persistence
 * provider and the private constructor.
 */
package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A country with its UN (ISO 3166) two and three letter codes.
 */
@Entity
@Table(name = "country")
public final class Country extends ReferenceEntity {

    @Column(length = 2)
    private String unCountryCode;

    @Column(length = 3)
    private String unCountryCode3;

    private Country() {
    }

    public String getUNCountryCode() {
        return unCountryCode;
    }

    public String getUNCountryCode3() {
        return unCountryCode3;
    }
}
