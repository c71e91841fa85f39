package nl.raldarel.bics2.applic.spa.support;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;

import nl.raldarel.bics2.api.model.ELogFileType;
import nl.raldarel.bics2.applic.Bics2Settings;

/**
 * The log file of each type is the one of the log family with the type's name in lower case.
 */
public final class SpaSupportService implements ISpaSupportService {

    private final Bics2Settings settings;

    @Inject
    public SpaSupportService(Bics2Settings settings) {
        this.settings = settings;
    }

    @Override
    public File getLogFile(ELogFileType logFileType) {
        return settings.getLogFile(logFileType.name().toLowerCase(Locale.ROOT));
    }
}
