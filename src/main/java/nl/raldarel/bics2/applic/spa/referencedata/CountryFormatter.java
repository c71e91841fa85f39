/*
 * Formats a Country reference entity for the SPA API. getColumnData walks the requested columns in
 * order and appends one string per column to a ColumnDataFormatBuilder. getIdObject builds the
 * label pair from the localized name. Both convert the API language to the entity language through
 * SpaReferenceObjectFormatter.getLanguage.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import java.util.List;

import nl.raldarel.bics2.api.model.ColumnData;
import nl.raldarel.bics2.api.model.EColumnId;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.common.entity.refdata.Country;

final class CountryFormatter implements IRefDataFormatter<Country>
{
    @Override
    public List<ColumnData> getColumnData(Country entity, ELanguage language, List<EColumnId> columns)
    {
        ColumnDataFormatBuilder builder = new ColumnDataFormatBuilder();
        for (EColumnId column : columns)
        {
            addColumnData(entity, builder, language, column);
        }
        return builder.build();
    }

    /**
     * Only NAME, CODE and UN_COUNTRY_NR_3 are supported; any other column throws
     * IllegalStateException, which aborts the whole getColumnData call with nothing returned.
     */
    private void addColumnData(Country entity, ColumnDataFormatBuilder builder, ELanguage language, EColumnId column)
    {
        switch (column)
        {
            case NAME:
                // Only the name is localized; the two code columns are the same in every language.
                builder.addString(column, entity.getName(SpaReferenceObjectFormatter.getLanguage(language)));
                break;
            case CODE:
                builder.addString(column, entity.getUNCountryCode());
                break;
            case UN_COUNTRY_NR_3:
                builder.addString(column, entity.getUNCountryCode3());
                break;
            default:
                throw new IllegalStateException(String.format("Unsupported column: %s", column));
        }
    }

    /**
     * The label is the localized name alone, and the erased flag is copied as is.
     */
    @Override
    public IdObject getIdObject(Country entity, ELanguage language)
    {
        nl.raldarel.bics2.common.entity.ELanguage entityLanguage = SpaReferenceObjectFormatter.getLanguage(language);
        return new IdObject(entity.getDomainKey(), entityLanguage, entity.getName(entityLanguage), entity.isErased());
    }
}
