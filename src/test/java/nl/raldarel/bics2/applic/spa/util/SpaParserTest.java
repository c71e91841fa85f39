/*
 * Checks SpaParser's conversions between metres and centimetres and between kilograms and tonnes,
 * and checks that its date and time parsing accepts only its own format.
 */
package nl.raldarel.bics2.applic.spa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class SpaParserTest {

    @Test
    void convertsUnitsBetweenSpaAndCore() {
        assertEquals(new BigDecimal("1.5"), SpaParser.cmToM(150));
        // 1.234 m is 123.4 cm, and the expected 123 shows that the fraction is dropped from the
        // int result.
        assertEquals(123, SpaParser.mToCm(1.234));
        assertEquals(new BigDecimal("1.5"), SpaParser.kgToTonnes(1500));
        assertEquals(2500L, SpaParser.tonnesToKg(2.5));
        assertNull(SpaParser.mToCm((Double) null));
    }

    @Test
    void parsesDateAndTimeOnlyInItsOwnFormat() {
        DateTime dateTime = SpaParser.fromDateAndTimeString("03-02-2026", "14:05");
        assertEquals("03-02-2026 14:05", SpaParser.toDateTimeString(dateTime));
        assertNull(SpaParser.fromDateTimeString(""));
        // A time with seconds does not fit the hh:mm pattern, so parsing throws rather than
        // ignoring the seconds.
        assertThrows(IllegalArgumentException.class, () -> SpaParser.fromDateAndTimeString("03-02-2026", "14:05:00"));
    }
}
