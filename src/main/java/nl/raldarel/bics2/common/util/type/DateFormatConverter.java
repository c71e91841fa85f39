/*
 * Static conversions between Joda-Time and java.time values, and between java.time values and XML
 * Schema dateTime and date texts. Parsing goes through the JAXB DatatypeConverter and printing
 * through ISO formats.
 */
package nl.raldarel.bics2.common.util.type;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Converts between Joda-Time values, java.time values and the XML date texts of the BICS XML
 * classes. Null converts to null.
 */
public final class DateFormatConverter {

    private DateFormatConverter() {
    }

    public static ZonedDateTime toJavaTime(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // Keeps the same instant in epoch milliseconds and looks up the Joda zone in java.time by
        // its ID.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(dateTime.getMillis()), ZoneId.of(dateTime.getZone().getID()));
    }

    public static DateTime toJodaTime(ZonedDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // The zone passes through java.util.TimeZone on its way to a Joda DateTimeZone.
        // toEpochMilli keeps only milliseconds, so finer nanoseconds are dropped.
        return new DateTime(dateTime.toInstant().toEpochMilli(), DateTimeZone.forTimeZone(TimeZone.getTimeZone(dateTime.getZone())));
    }

    public static LocalDate toJodaLocalDate(java.time.LocalDate date) {
        // Copies year, month and day, so the result is the same calendar day with no zone
        // involved.
        return date == null ? null : new LocalDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
    }

    public static java.time.LocalDate toJavaDate(LocalDate date) {
        return date == null ? null : java.time.LocalDate.of(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    public static ZonedDateTime parseDateTime(String text) {
        // DatatypeConverter parses xs:dateTime into a Calendar, and toZonedDateTime keeps that
        // calendar's zone, which comes from the text's offset when the text has one.
        return ((GregorianCalendar) DatatypeConverter.parseDateTime(text)).toZonedDateTime();
    }

    public static String printDateTime(ZonedDateTime dateTime) {
        // Prints a numeric offset such as +01:00, or Z; a region zone ID is not printed.
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(dateTime);
    }

    public static java.time.LocalDate parseDate(String text) {
        // Parses xs:date and keeps only the day; any zone in the text is dropped.
        return ((GregorianCalendar) DatatypeConverter.parseDate(text)).toZonedDateTime().toLocalDate();
    }

    public static String printDate(java.time.LocalDate date) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form that xs:date uses for four-digit years.
        return date.toString();
    }
}
