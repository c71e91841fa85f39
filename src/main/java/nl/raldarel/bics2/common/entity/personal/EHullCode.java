package nl.raldarel.bics2.common.entity.personal;

import java.util.Arrays;

/**
 * The code list of a hull's identification number, with the form of the numbers in it.
 */
public enum EHullCode {
    ENI("ENI", "\\d{8}"),
    IMO("IMO", "\\d{7}"),
    UNKNOWN("NOS", HullUid.UNKNOWN_ID_NR);

    private final String rawValue;
    private final String pattern;

    EHullCode(String rawValue, String pattern) {
        this.rawValue = rawValue;
        this.pattern = pattern;
    }

    public String getRawValue() {
        return rawValue;
    }

    boolean isValid(String identification) {
        return identification != null && identification.matches(pattern);
    }

    /**
     * The code list of a code, null for null or an unknown code.
     */
    public static EHullCode fromRawValue(String rawValue) {
        return Arrays.stream(values()).filter(v -> v.rawValue.equals(rawValue)).findFirst().orElse(null);
    }
}
