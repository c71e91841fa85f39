/*
 * Holds two accessor functions, one for the code and one for the language-dependent name, and uses
 * them both for column rows and for IdObjects. getColumnData walks the requested columns in order
 * and adds one string per column to a ColumnDataFormatBuilder. getIdObject builds a label from the
 * name alone, or from code and name joined by concatColumns when codeInLabel is set.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import nl.raldarel.bics2.api.model.ColumnData;
import nl.raldarel.bics2.api.model.EColumnId;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.common.entity.DomainEntity;

/**
 * Formats an entity known by a code and a name for reference-data columns: NAME and CODE. The label is the
 * name, or the code and the name for the classes whose code the user knows them by (goods, container types).
 */
final class CodeNameFormatter<T extends DomainEntity> implements IRefDataFormatter<T> {

    private final Function<T, String> code;
    private final BiFunction<T, nl.raldarel.bics2.common.entity.ELanguage, String> name;
    private final boolean codeInLabel;

    CodeNameFormatter(Function<T, String> code, BiFunction<T, nl.raldarel.bics2.common.entity.ELanguage, String> name,
            boolean codeInLabel) {
        this.code = code;
        this.name = name;
        this.codeInLabel = codeInLabel;
    }

    @Override
    public List<ColumnData> getColumnData(T entity, ELanguage language, List<EColumnId> columns) {
        ColumnDataFormatBuilder builder = new ColumnDataFormatBuilder();
        for (EColumnId column : columns) {
            // Only NAME and CODE are handled and any other requested column throws
            // IllegalStateException; output order follows the request, so [CODE, NAME] puts the
            // code first.
            switch (column) {
                case NAME:
                    builder.addString(column, name.apply(entity, SpaReferenceObjectFormatter.getLanguage(language)));
                    break;
                case CODE:
                    builder.addString(column, code.apply(entity));
                    break;
                default:
                    throw new IllegalStateException(String.format("Unsupported column: %s", column));
            }
        }
        return builder.build();
    }

    @Override
    public IdObject getIdObject(T entity, ELanguage language) {
        // The API language is converted once and used both to pick the name and to tag the
        // IdObject, which also carries the entity's erased flag.
        nl.raldarel.bics2.common.entity.ELanguage entityLanguage = SpaReferenceObjectFormatter.getLanguage(language);
        String label = name.apply(entity, entityLanguage);
        return new IdObject(entity.getDomainKey(), entityLanguage,
                codeInLabel ? concatColumns(code.apply(entity), label) : label, entity.isErased());
    }
}
