package nl.raldarel.bics2.common.access.reference;

/**
 * UN/ECE Recommendation 28 code of a hull type.
 */
public enum EUNRec28 {
    ;

    private final String code;

    EUNRec28(String code) {
        this.code = code;
    }

    public static EUNRec28 fromCode(String code) {
        throw new UnsupportedOperationException("Cone calculation");
    }

    public String getCode() {
        return code;
    }
}
