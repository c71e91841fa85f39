/*
 * Builds a 35-character reference from five fixed-width blocks in this order: the formatted
 * version, the hull's code list value, the hull identification, the creation timestamp and the
 * last three digits of a number. Each block passes through addBlock, so a short value gets leading
 * zeros, a missing one becomes spaces and one too long for its slot throws.
 */
package nl.raldarel.bics2.applic.reporting;

import com.google.common.base.Strings;

import java.util.List;

import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.type.VersionInfo;

import org.joda.time.DateTime;

/**
 * Used to generate the common access reference
 */
public final class CommonAccessReferenceGenerator {

    private final VersionInfo versionInfo;

    private final Hull hull;

    private final DateTime creationDate;

    private final int number;

    public CommonAccessReferenceGenerator(VersionInfo versionInfo, Hull hull, DateTime creationDate, int number) {
        this.versionInfo = versionInfo;
        this.hull = hull;
        this.creationDate = creationDate;
        this.number = number;
    }

    public String getCommonAccessReference() {
        // The capacity is the sum of the block widths, 9 + 3 + 8 + 12 + 3.
        StringBuilder car = new StringBuilder(35);
        car.append(addBlock(formatVersionNumber(versionInfo), 9));
        car.append(addBlock(hull.getCodeList().getRawValue(), 3));
        car.append(addBlock(hull.getIdentification(), 8));
        car.append(addBlock(creationDate.toString("yyMMddHHmmss"), 12));
        // Only three digits fit: 12345 gives 345, and 7 gives "7", which is padded to 007.
        car.append(addBlock(Integer.toString(number % 1000), 3));
        return car.toString();
    }

    /**
     * A null or empty block becomes all spaces. Otherwise the block is left-padded with zeros, so
     * "AB12" in a slot of 8 becomes 0000AB12.
     */
    private static String addBlock(String block, int length) {
        if (block == null || block.length() == 0) {
            return Strings.repeat(" ", length);
        }
        if (block.length() == length) {
            return block;
        }
        if (block.length() > length) {
            throw new IllegalArgumentException("Block length doesn't match object length");
        }
        return Strings.padStart(block, length, '0');
    }

    /**
     * Gives "B" plus three parts, each zero-padded to two characters and joined by dots, so parts
     * 1, 2, 3 give B01.02.03 (9 characters). Parts after the third are ignored, and a part of
     * three or more digits makes the text longer than 9, so addBlock throws.
     */
    private static String formatVersionNumber(VersionInfo versionInfo) {
        List<String> parts = versionInfo.getReleaseParts();

        if (parts.size() < 3) {
            // When the version cannot be used, only output static version text
            return Strings.padEnd("B", 9, '0');
        }

        StringBuilder versionNumber = new StringBuilder();
        versionNumber.append("B");
        versionNumber.append(Strings.padStart(parts.get(0), 2, '0'));
        versionNumber.append(".");
        versionNumber.append(Strings.padStart(parts.get(1), 2, '0'));
        versionNumber.append(".");
        versionNumber.append(Strings.padStart(parts.get(2), 2, '0'));
        return versionNumber.toString();
    }
}
