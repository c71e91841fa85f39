package nl.raldarel.bics2.common.access.reference;

/**
 * Reads ISO 6346 container size-type codes (such as "22T0"): the first character gives the length
 * ('1' is 10 ft, '2' is 20 ft), the third the type group ('T' is a tank container).
 */
public final class ContainerTypeLogic {

    private ContainerTypeLogic() {
        // utility class
    }

    public static boolean isTankContainer(String containerTypeCode) {
        return containerTypeCode.length() > 2 && containerTypeCode.charAt(2) == 'T';
    }

    public static boolean isSmallerThan20Ft(String containerTypeCode) {
        return containerTypeCode.charAt(0) == '1';
    }
}
