package nl.raldarel.bics2.applic.soapservice;

import java.time.OffsetDateTime;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes an {@link OffsetDateTime} as an ISO 8601 date time in XML.
 */
public final class OffsetDateTimeAdapter extends XmlAdapter<String, OffsetDateTime> {

    @Override
    public OffsetDateTime unmarshal(String value) {
        return value == null ? null : OffsetDateTime.parse(value);
    }

    @Override
    public String marshal(OffsetDateTime value) {
        return value == null ? null : value.toString();
    }
}
