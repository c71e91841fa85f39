package nl.raldarel.bics2.applic.spa.util;

import com.google.common.base.Strings;

import java.math.BigDecimal;

import nl.raldarel.bics2.applic.export.EMassUnit;
import nl.raldarel.bics2.applic.export.MassUnitConverter;
import nl.raldarel.bics2.common.util.DistanceUnitConverter;
import nl.raldarel.bics2.common.util.EDistanceUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Helper static methods(s) for converting SPA values (dates, times and units).
 */
public final class SpaParser {
    /**
     * Joda patterns. HH is the 24-hour clock (00-23), so the afternoon is written as "14:05" and
     * not "02:05".
     */
    private static final String DATEFORMAT = "dd-MM-yyyy";
    private static final String TIMEFORMAT = "HH:mm";
    /**
     * Date and time are separated by exactly one space. fromDateAndTimeString builds its input the
     * same way, so the two must stay in step.
     */
    private static final String DATE_TIME_FORMAT = DATEFORMAT + " " + TIMEFORMAT;
    /**
     * Same as DATE_TIME_FORMAT plus seconds. It is only used for output. No parser in this class
     * accepts seconds.
     */
    private static final String DATE_TIME_SECONDS_FORMAT = DATEFORMAT + " " + TIMEFORMAT + ":ss";

    private SpaParser() {
        // static util class; prevent initialization
    }

    /**
     * Parses a {@link DateTime} to a string using format dd-MM-yyyy.
     *
     * @param dateTime
     *            The datetime to parse.
     * @return The string in format dd-MM-yyyy. NULL when dateTime is NULL.
     */
    public static String toDateString(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // Formats in the DateTime's own zone, so the same instant can give another day in another
        // zone.
        return dateTime.toString(DATEFORMAT);
    }

    /**
     * Same as toDateString for a LocalDate. There is no zone, so the result is the stored date.
     */
    public static String toLocalDateString(LocalDate dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.toString(DATEFORMAT);
    }

    /**
     * Parses a {@link DateTime} to a string using format HH:mm.
     *
     * @param dateTime
     *            The datetime to parse.
     * @return The string in format HH:mm. NULL when dateTime is NULL.
     */
    public static String toTimeString(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.toString(TIMEFORMAT);
    }

    /**
     * Parses a {@link DateTime} to a string using format dd-MM-yyyy HH:mm.
     *
     * @param dateTime
     *            The datetime to parse.
     * @return The string in format dd-MM-yyyy HH:mm. NULL when dateTime is NULL.
     */
    public static String toDateTimeString(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.toString(DATE_TIME_FORMAT);
    }

    /**
     * Parses a {@link DateTime} to a string using format dd-MM-yyyy HH:mm:ss.
     *
     * @param dateTime
     *            The datetime to parse.
     * @return The string in format dd-MM-yyyy HH:mm:ss. NULL when dateTime is NULL.
     */
    public static String toDateTimeSecondsString(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.toString(DATE_TIME_SECONDS_FORMAT);
    }

    /**
     * Creates DateTime from a date string (format dd-MM-yyyy) and a time string (format HH:mm). When time is
     * NULL, only a date string is parsed.
     *
     * @param date
     *            The string representing the date.
     * @param time
     *            The string representing the time, in 24hr format (can be NULL).
     * @return A DateTime for the given date and time in the system default timezone. NULL when date is NULL.
     */
    public static DateTime fromDateAndTimeString(String date, String time) {
        // Only the date is checked. An empty time string is not treated as absent: it gives "date
        // " plus nothing, which fromDateTimeString then fails to parse.
        if (date == null) {
            return null;
        }
        if (time != null) {
            // The time must be exactly HH:mm. A time with seconds makes the joined string fail
            // DATE_TIME_FORMAT and parsing throws.
            return fromDateTimeString(date + " " + time);
        }
        return fromDateString(date);
    }

    /**
     * Parses the given string of format dd-MM-yyyy to a DateTime.
     *
     * @param date
     *            The string representing the date.
     * @return The DateTime for the given string. NULL when no date was given.
     */
    public static DateTime fromDateString(String date) {
        // Only null returns null. An empty or malformed string reaches the parser, which throws
        // IllegalArgumentException. fromDateTimeString instead returns null for an empty string.
        if (date == null) {
            return null;
        }
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(DATEFORMAT);
        // The formatter has no zone, so the result is midnight in the default zone.
        return DateTime.parse(date, dateTimeFormatter);
    }

    public static LocalDate fromLocalDateString(String date) {
        if (date == null) {
            return null;
        }
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(DATEFORMAT);
        // Gives a zone-free date, so the result does not shift with the default time zone.
        return LocalDate.parse(date, dateTimeFormatter);
    }

    /**
     * Parses the cm property to a double amount of m for use with SPA.
     *
     * @param valueCm
     *            The value in centimeters.
     * @return The value in meters.
     */
    public static BigDecimal cmToM(Integer valueCm) {
        if (valueCm == null) {
            return null;
        }
        // Example: 150 cm gives 1.5 m.
        double valueM = DistanceUnitConverter.convert(valueCm, EDistanceUnit.CM, EDistanceUnit.M);
        // BigDecimal.valueOf(double) goes through Double.toString, so 1.5 becomes 1.5 and not the
        // long binary expansion.
        return BigDecimal.valueOf(valueM);
    }

    /**
     * Parses the m property to a int amount of cm for use in the core.
     *
     * @param valueM
     *            The value in meters.
     * @return The value in centimeters.
     */
    public static Integer mToCm(Double valueM) {
        if (valueM == null) {
            return null;
        }
        final double converted = DistanceUnitConverter.convert(valueM, EDistanceUnit.M, EDistanceUnit.CM);
        // Rounds to the nearest cm, halves upward: 1.234 m gives 123 cm. Math.round returns a
        // long, and the int cast keeps only its low 32 bits for values outside the int range.
        return (int) Math.round(converted);
    }

    /**
     * Parses the m property to a int amount of cm for use in the core.
     *
     * @param valueM
     *            The value in meters.
     * @return The value in centimeters.
     */
    public static Integer mToCm(BigDecimal valueM) {
        if (valueM == null) {
            return null;
        }

        // The value is narrowed to double before rounding, so digits beyond double precision are
        // lost first.
        return mToCm(valueM.doubleValue());
    }

    /**
     * Parses the kg property to a tonnes.
     *
     * @param valueKg
     *            The value in kg.
     * @return The value in tonnes.
     */
    public static BigDecimal kgToTonnes(Number valueKg) {
        if (valueKg == null) {
            return null;
        }

        // Example: 1500 kg gives 1.5 t. Any Number is accepted through doubleValue().
        return BigDecimal.valueOf(MassUnitConverter.convert(valueKg.doubleValue(), EMassUnit.KG, EMassUnit.T));
    }

    /**
     * Parses the tonnes property to a kg.
     *
     * @param valueTonnes
     *            The value in tonnes.
     * @return The value in kg (rounded to the closest value).
     */
    public static Long tonnesToKg(Double valueTonnes) {
        if (valueTonnes == null) {
            return null;
        }

        // Rounds to the nearest kg, halves upward: 2.5 t gives 2500 kg.
        return Math.round(MassUnitConverter.convert(valueTonnes, EMassUnit.T, EMassUnit.KG));
    }

    /**
     * Parses the tonnes property to a kg.
     *
     * @param valueTonnes
     *            The value in tonnes.
     * @return The value in kg.
     */
    public static Long tonnesToKg(BigDecimal valueTonnes) {
        if (valueTonnes == null) {
            return null;
        }

        // The value is narrowed to double first, like mToCm(BigDecimal).
        return tonnesToKg(valueTonnes.doubleValue());
    }

    /**
     * Parses the given string of format dd-MM-yyyy HH:mm to a DateTime.
     *
     * @param dateTimeStr
     *            The string representing the date and time.
     * @return The DateTime for the given string. NULL when no date time was given.
     */
    public static DateTime fromDateTimeString(String dateTimeStr) {
        // Both null and "" count as no value. Any other text must match dd-MM-yyyy HH:mm or
        // parsing throws.
        if (Strings.isNullOrEmpty(dateTimeStr)) {
            return null;
        }
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(DATE_TIME_FORMAT);
        return DateTime.parse(dateTimeStr, dateTimeFormatter);
    }

    /**
     * Parses the given time string of format HH:mm to a LocalTime.
     *
     * @param timeStr
     *            The string.
     * @return The LocalTime for the given string. NULL when no time was given.
     */
    public static LocalTime fromTimeStr(String timeStr) {
        // Both null and "" count as no value. Any other text must match HH:mm or parsing throws.
        if (Strings.isNullOrEmpty(timeStr)) {
            return null;
        }
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(TIMEFORMAT);
        return LocalTime.parse(timeStr, dateTimeFormatter);
    }

    /**
     * Parses a {@link LocalTime} to a string using format HH:mm.
     *
     * @param localTime
     *            The time to parse.
     * @return The string in format HH:mm. NULL when localTime is NULL.
     */
    public static String toTimeString(LocalTime localTime) {
        if (localTime == null) {
            return null;
        }
        return localTime.toString(TIMEFORMAT);
    }

}
