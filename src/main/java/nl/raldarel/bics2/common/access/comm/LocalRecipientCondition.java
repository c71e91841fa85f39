package nl.raldarel.bics2.common.access.comm;

/**
 * A recipient gets a copy when the voyage's location of this type starts with the ISRS part.
 */
public final class LocalRecipientCondition {

    private ELocationType locationType;
    private String isrsPart;

    public ELocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(ELocationType locationType) {
        this.locationType = locationType;
    }

    public String getIsrsPart() {
        return isrsPart;
    }

    public void setIsrsPart(String isrsPart) {
        this.isrsPart = isrsPart;
    }
}
