/*
 * Static formatting helpers that HtmlEngine puts into every template context under the name
 * FormatHelper. Templates use them to build locales, format numbers and dates, trim strings and
 * turn values into text.
 */
package nl.raldarel.bics2.applic.export;

import java.util.Locale;

import org.joda.time.DateTime;

public final class FormatHelper {
    private FormatHelper() {
    }

    public static Locale newLocale(String language, String country) {
        return new Locale(language, country);
    }

    public static String format(Locale locale, String format, Object... args) {
        return String.format(locale, format, args);
    }

    /**
     * A null date yields null instead of failing, so templates can pass optional dates. Otherwise
     * the Joda pattern is applied with the given locale.
     */
    public static String formatDate(Locale locale, String pattern, DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }

        return dateTime.toString(pattern, locale);
    }

    /**
     * Unlike formatDate, trim and strValue do not handle null input, which throws
     * NullPointerException.
     */
    public static String trim(String str) {
        return str.trim();
    }

    public static String strValue(Object obj) {
        return obj.toString();
    }
}
