/*
 * Formats a Location reference entity for the SPA API. Requested columns are turned into strings
 * in the given order through a ColumnDataFormatBuilder. The IdObject label joins the localized
 * name and terminal with concatColumns. The API language is converted to the entity language
 * through SpaReferenceObjectFormatter.getLanguage before any localized lookup.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import java.util.List;

import nl.raldarel.bics2.api.model.ColumnData;
import nl.raldarel.bics2.api.model.EColumnId;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.common.entity.refdata.Location;

final class LocationFormatter implements IRefDataFormatter<Location>
{
    @Override
    public List<ColumnData> getColumnData(Location entity, ELanguage language, List<EColumnId> columns)
    {
        ColumnDataFormatBuilder builder = new ColumnDataFormatBuilder();
        for (EColumnId column : columns)
        {
            addColumnData(entity, builder, language, column);
        }
        return builder.build();
    }

    /**
     * Only NAME, TERMINAL and SRS_CODE are supported; any other column throws
     * IllegalStateException. Name and terminal are localized, while the SRS code is not.
     */
    private void addColumnData(Location entity, ColumnDataFormatBuilder builder, ELanguage language, EColumnId column)
    {
        switch (column)
        {
            case NAME:
                builder.addString(column, entity.getName(SpaReferenceObjectFormatter.getLanguage(language)));
                break;
            case TERMINAL:
                builder.addString(column, entity.getTerm(SpaReferenceObjectFormatter.getLanguage(language)));
                break;
            case SRS_CODE:
                builder.addString(column, entity.getSrsCode());
                break;
            default:
                throw new IllegalStateException(String.format("Unsupported column: %s", column));
        }
    }

    /**
     * A name "X" with terminal "Y" gives the label "X - Y"; a null or empty terminal leaves just
     * "X", with no trailing separator.
     */
    @Override
    public IdObject getIdObject(Location entity, ELanguage language)
    {
        nl.raldarel.bics2.common.entity.ELanguage entityLanguage = SpaReferenceObjectFormatter.getLanguage(language);
        return new IdObject(entity.getDomainKey(), entityLanguage, concatColumns(entity.getName(entityLanguage), entity.getTerm(entityLanguage)), entity.isErased());
    }
}
