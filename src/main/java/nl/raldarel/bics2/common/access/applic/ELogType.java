package nl.raldarel.bics2.common.access.applic;

/**
 * Kinds of log, each with the family that names its log file.
 */
public enum ELogType {
    COMMUNICATION("communication"),
    UPDATE("update");

    private final String family;

    ELogType(String family) {
        this.family = family;
    }

    public String family() {
        return family;
    }
}
