/*
 * Holds a snapshot of system identification values and renders them as a URL form query string.
 * The five constructor values are combined with the operating-system name, version, architecture
 * and user language. Those four are read from the JVM system properties once, at construction, so
 * later changes to them are not reflected. toQueryString escapes every name and value and joins
 * the pairs with "&" in a fixed order.
 */
package nl.raldarel.bics2.applic;

import com.google.common.base.Joiner;
import com.google.common.base.StandardSystemProperty;
import com.google.common.base.Strings;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.util.List;

import org.joda.time.DateTime;

/**
 * BiCS2 system properties.
 */
public final class Bics2Properties {

    private final String uuid;
    private final String version;
    private final String cfgVersion;
    private final DateTime refDataDate;
    private final String mailAddress;
    private final String osName;
    private final String osVersion;
    private final String osArch;
    private final String userLanguage;

    public Bics2Properties(String uuid, String version, String cfgVersion,
            DateTime refDataDate, String mailAddress) {
        this.uuid = uuid;
        this.version = version;
        this.cfgVersion = cfgVersion;
        this.refDataDate = refDataDate;
        this.mailAddress = mailAddress;
        // A system property that is unset gives null here, which toQueryString sends as an empty
        // value.
        this.osName = StandardSystemProperty.OS_NAME.value();
        this.osVersion = StandardSystemProperty.OS_VERSION.value();
        this.osArch = StandardSystemProperty.OS_ARCH.value();
        this.userLanguage = System.getProperty("user.language");
    }

    /**
     * Convert the BiCS2Properties to an URL/query string representation.
     * @return query string
     */
    public String toQueryString() {
        // The form parameter escaper encodes a space as "+" and escapes "+", "&" and "=" in a value.
        Escaper escaper = UrlEscapers.urlFormParameterEscaper();
        // List.of rejects null elements, which is fine because nameValuePair always returns a
        // string; a null mailAddress, for example, yields "bics2-home-mta=".
        List<String> pairs = List.of(
                nameValuePair(escaper, "bics2-uuid", uuid),
                nameValuePair(escaper, "bics2-version", version),
                nameValuePair(escaper, "bics2-cfg-version", cfgVersion),
                nameValuePair(escaper, "bics2-rd-date", asString(refDataDate)),
                nameValuePair(escaper, "bics2-home-mta", mailAddress),
                nameValuePair(escaper, "os.name", osName),
                nameValuePair(escaper, "os.version", osVersion),
                nameValuePair(escaper, "os.arch", osArch),
                nameValuePair(escaper, "user.language", userLanguage));
        return Joiner.on("&").join(pairs);
    }

    private static String asString(DateTime dt) {
        // A null date stays null and becomes an empty parameter value; otherwise the space between
        // date and time is turned into "+" by the escaper.
        return (dt == null) ? null : dt.toString("yyyy-MM-dd HH:mm:ss");
    }

    private static String nameValuePair(Escaper escaper, String name, String value) {
        // For example the value "a b&c" becomes "a+b%26c", so a value cannot end its pair early or
        // split the query string.
        return escaper.escape(name) + "=" + escaper.escape(Strings.nullToEmpty(value));
    }
}
