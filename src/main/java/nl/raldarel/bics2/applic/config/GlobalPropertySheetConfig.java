package nl.raldarel.bics2.applic.config;

import java.util.HashMap;
import java.util.Map;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

/**
 * Global config group "am_property_sheet": the property sheet entry per provider id. A provider
 * without an entry gets the default entry.
 */
@GroupConfig("am_property_sheet")
public final class GlobalPropertySheetConfig implements IGlobalConfig {

    @ScomDoc("De property sheet per provider id.")
    private Map<String, GlobalPropertySheetEntry> entries = new HashMap<>();

    @ScomDoc("De property sheet voor providers zonder eigen property sheet.")
    private GlobalPropertySheetEntry defaultEntry = new GlobalPropertySheetEntry();

    public GlobalPropertySheetEntry getEntry(String providerId) {
        return entries.getOrDefault(providerId, defaultEntry);
    }
}
