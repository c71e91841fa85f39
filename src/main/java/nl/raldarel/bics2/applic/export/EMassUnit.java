/*
 * Mass units for exports, each tied to a short text that toString returns and that both parsing
 * methods match without regard to case.
 */
package nl.raldarel.bics2.applic.export;

public enum EMassUnit {

    KG("kg"), T("t");

    private final String text;

    EMassUnit(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * For example, "KG" and "t" return true. Null returns false, because equalsIgnoreCase treats
     * null as unequal.
     */
    public static boolean canParse(String text) {
        for (EMassUnit unit : values()) {
            if (unit.text.equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same matching as canParse, so calling canParse first avoids the
     * IllegalArgumentException thrown for unknown text.
     */
    public static EMassUnit fromText(String text) {
        for (EMassUnit unit : values()) {
            if (unit.text.equalsIgnoreCase(text)) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Invalid mass unit: " + text);
    }
}
