/*
 * Contract for turning one kind of reference-data entity into column values for a requested column
 * list and into an IdObject label, with a shared helper for joining label parts.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.ColumnData;
import nl.raldarel.bics2.api.model.EColumnId;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.common.entity.DomainEntity;

public interface IRefDataFormatter<T extends DomainEntity>
{
    char SPLIT_CHARACTER = '-';

    List<ColumnData> getColumnData(T entity, ELanguage language, List<EColumnId> columns);

    IdObject getIdObject(T entity, ELanguage language);

    /**
     * Null and empty parts are dropped before joining with " - ", so ("A", null, "B") gives "A -
     * B" and all-empty input gives "".
     */
    default String concatColumns(String... columns)
    {
        return Arrays.stream(columns)
                .filter(column -> column != null && column.length() > 0)
                .collect(Collectors.joining(" " + SPLIT_CHARACTER + " "));
    }
}
