package nl.raldarel.bics2.applic.spa.referencedata;

import java.util.ArrayList;
import java.util.List;

import nl.raldarel.bics2.api.model.ColumnData;
import nl.raldarel.bics2.api.model.EColumnId;

/**
 * Collects the column values of a reference entity in the order they are added.
 */
final class ColumnDataFormatBuilder {

    private final List<ColumnData> columns = new ArrayList<>();

    void addString(EColumnId column, String value) {
        columns.add(new ColumnData().columnId(column).value(value));
    }

    List<ColumnData> build() {
        return columns;
    }
}
