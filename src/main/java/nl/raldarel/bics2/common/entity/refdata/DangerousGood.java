/*
 * Reference row of the ADN list. UN number, hazard class and packing group identify the good, an
 * optional vessel type narrows which vessels the row applies to, and numberOfCones gives the blue
 * cones it requires. Names and synonyms in four languages go through ReferenceEntity.select, which
 * falls back to English when a language has no text.
 */
package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import nl.raldarel.bics2.common.access.reference.EVesselType;
import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * An entry of the ADN list of dangerous goods, for one kind of vessel or (without one) for all, with the blue cones
 * it requires.
 */
@Entity
@Table(name = "dangerous_good")
public final class DangerousGood extends ReferenceEntity implements IGood {

    @Column
    private String adnrCode;

    @Column
    private String unNumber;

    @Column
    private String hazardClass;

    @Column
    private String packingGroup;

    @Enumerated(EnumType.STRING)
    @Column
    private EVesselType vesselType;

    /**
     * Primitive and not nullable, so a row that requires no cones holds 0, never null.
     */
    @Column(nullable = false)
    private int numberOfCones;

    @Column
    private String synonymNl;

    @Column
    private String synonymEn;

    @Column
    private String synonymFr;

    @Column
    private String synonymDe;

    private DangerousGood() {
    }

    public String getAdnrCode() {
        return adnrCode;
    }

    public String getUnNumber() {
        return unNumber;
    }

    public String getHazardClass() {
        return hazardClass;
    }

    public String getPackingGroup() {
        return packingGroup;
    }

    public int getNumberOfCones() {
        return numberOfCones;
    }

    /**
     * Same fallback as the names: when the language's synonym is null, the English synonym is
     * returned.
     */
    public String getSynonym(ELanguage language) {
        return select(language, synonymNl, synonymEn, synonymFr, synonymDe);
    }

    /**
     * A null vessel type marks a row that applies to every vessel, so it matches any argument,
     * null included. A row with a type matches only that exact type.
     */
    public boolean isApplicableFor(EVesselType type) {
        return vesselType == null || vesselType == type;
    }
}
