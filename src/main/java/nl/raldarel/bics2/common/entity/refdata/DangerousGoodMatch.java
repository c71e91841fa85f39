/*
 * Immutable value made of the three fields a voyage document gives for a dangerous good. equals
 * and hashCode cover exactly these three fields, and any of them may be null, so instances can
 * serve as keys in hash maps and sets.
 */
package nl.raldarel.bics2.common.entity.refdata;

import java.util.Objects;

/**
 * What a voyage document says of a dangerous good, to find its ADN entries by.
 */
public final class DangerousGoodMatch {

    private final String unNumber;
    private final String hazardClass;
    private final String packingGroup;

    public DangerousGoodMatch(String unNumber, String hazardClass, String packingGroup) {
        this.unNumber = unNumber;
        this.hazardClass = hazardClass;
        this.packingGroup = packingGroup;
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

    @Override
    public int hashCode() {
        return Objects.hash(unNumber, hazardClass, packingGroup);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof DangerousGoodMatch)) {
            return false;
        }
        DangerousGoodMatch other = (DangerousGoodMatch) obj;
        // Objects.equals treats two nulls as equal, so two matches that both lack a packing group
        // are equal.
        return Objects.equals(unNumber, other.unNumber) && Objects.equals(hazardClass, other.hazardClass)
            && Objects.equals(packingGroup, other.packingGroup);
    }
}
