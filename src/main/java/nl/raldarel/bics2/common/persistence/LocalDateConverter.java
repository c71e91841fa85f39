/*
 * Auto-applied JPA converter between Joda LocalDate and java.sql.Date that goes through the
 * yyyy-MM-dd text both types print and parse, so no time zone can shift the day; null passes
 * through.
 */
package nl.raldarel.bics2.common.persistence;

import java.sql.Date;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.joda.time.LocalDate;

/**
 * Maps every Joda {@link LocalDate} attribute to a date column.
 */
@Converter(autoApply = true)
public final class LocalDateConverter implements AttributeConverter<LocalDate, Date> {

    @Override
    public Date convertToDatabaseColumn(LocalDate value) {
        return value == null ? null : Date.valueOf(value.toString());
    }

    @Override
    public LocalDate convertToEntityAttribute(Date value) {
        return value == null ? null : LocalDate.parse(value.toString());
    }
}
