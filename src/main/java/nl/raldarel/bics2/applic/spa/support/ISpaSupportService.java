package nl.raldarel.bics2.applic.spa.support;

import java.io.File;

import nl.raldarel.bics2.api.model.ELogFileType;

/**
 * Support functions of the SPA.
 */
public interface ISpaSupportService {

    File getLogFile(ELogFileType logFileType);
}
