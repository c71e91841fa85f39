/*
 * Auto-applied JPA converter between Joda DateTime and JDBC Timestamp that goes through epoch
 * milliseconds; null passes through both ways.
 */
package nl.raldarel.bics2.common.persistence;

import java.sql.Timestamp;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.joda.time.DateTime;

/**
 * Maps every Joda {@link DateTime} attribute to a timestamp column.
 */
@Converter(autoApply = true)
public final class DateTimeConverter implements AttributeConverter<DateTime, Timestamp> {

    @Override
    public Timestamp convertToDatabaseColumn(DateTime value) {
        // Only the instant is stored; the DateTime's time zone is dropped.
        return value == null ? null : new Timestamp(value.getMillis());
    }

    @Override
    public DateTime convertToEntityAttribute(Timestamp value) {
        // The one-argument DateTime constructor puts the value in the JVM's default zone, whatever
        // zone it was saved in.
        return value == null ? null : new DateTime(value.getTime());
    }
}
