package nl.raldarel.bics2.common.entity.personal;

import com.google.common.base.Preconditions;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

/**
 * The identification of a hull: a number of a code list, or for a hull without a known number the reserved number
 * of the UNKNOWN code list, and then the hull is known by its name.
 */
@Embeddable
public class HullUid {

    static final String UNKNOWN_ID_NR = "00000000";

    @Enumerated(EnumType.STRING)
    @Column
    private EHullCode codeList;

    @Column
    private String identification;

    @Transient
    private String name;

    protected HullUid() {
    }

    private HullUid(EHullCode codeList, String identification, String name) {
        this.codeList = codeList;
        this.identification = identification;
        this.name = name;
    }

    /**
     * @throws IllegalArgumentException
     *             when the number does not have the form of the code list, or the code list is missing or UNKNOWN
     */
    public static HullUid newKnown(EHullCode codeList, String identification) {
        Preconditions.checkArgument(codeList != null && codeList != EHullCode.UNKNOWN, "invalid code list");
        Preconditions.checkArgument(codeList.isValid(identification), "invalid %s number: %s", codeList, identification);
        return new HullUid(codeList, identification, null);
    }

    public static HullUid newUnknown(String name) {
        return new HullUid(EHullCode.UNKNOWN, UNKNOWN_ID_NR, name);
    }

    public static boolean isUnknownIdNr(String identification) {
        return identification == null || identification.isBlank() || UNKNOWN_ID_NR.equals(identification);
    }

    public EHullCode getCodeList() {
        return codeList;
    }

    public String getIdentification() {
        return identification;
    }

    /**
     * The domain key of a hull with this identification: its number, or for an unknown hull its name.
     */
    public String getDomainKey() {
        return codeList == EHullCode.UNKNOWN ? name : identification;
    }
}
