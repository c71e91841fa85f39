package nl.raldarel.bics2.applic.io.bicsxml.transform;

import java.util.Arrays;

import nl.raldarel.bics2.common.entity.file.EFileSelection;

/**
 * Helpers for reading and writing BICS XML.
 */
public final class BXHelper {

    private BXHelper() {
    }

    /**
     * The text cut to at most maxLength characters; null stays null.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    /**
     * Whether the selections name the part of a file, directly or through ALL.
     */
    public static boolean isSelected(EFileSelection[] selections, EFileSelection part) {
        return Arrays.stream(selections).anyMatch(selection -> selection == part || selection == EFileSelection.ALL);
    }
}
