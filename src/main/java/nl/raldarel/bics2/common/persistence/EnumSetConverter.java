/*
 * Base for converters that store a set of enum constants as text in one column. Subclasses such as
 * Provider's pass the enum class, which the read side needs to create the EnumSet and look up
 * names.
 */
package nl.raldarel.bics2.common.persistence;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.AttributeConverter;

/**
 * Stores a set of enum constants as their names, comma separated, in one column.
 */
public abstract class EnumSetConverter<E extends Enum<E>> implements AttributeConverter<Set<E>, String> {

    private final Class<E> type;

    protected EnumSetConverter(Class<E> type) {
        this.type = type;
    }

    @Override
    public String convertToDatabaseColumn(Set<E> values) {
        // Names are sorted, so equal sets always give the same text: {B, A} becomes "A,B". An
        // empty set gives an empty string.
        return values == null ? null : values.stream().map(Enum::name).sorted().collect(Collectors.joining(","));
    }

    @Override
    public Set<E> convertToEntityAttribute(String column) {
        EnumSet<E> values = EnumSet.noneOf(type);
        // A null or empty column yields an empty set, never null. An unknown name makes
        // Enum.valueOf throw IllegalArgumentException.
        if (column != null && !column.isEmpty()) {
            Arrays.stream(column.split(",")).forEach(name -> values.add(Enum.valueOf(type, name)));
        }
        return values;
    }
}
