/*
 * Declares reading, creating, saving and copying of SPA voyage files, each in the requested
 * language.
 */
package nl.raldarel.bics2.applic.spa.rest;

import nl.raldarel.bics2.api.model.CopyFileRequest;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.VoyageFile;
import nl.raldarel.bics2.common.web.IContextProvider;

/**
 * Reads, saves and copies voyage files.
 */
public interface ISpaFileController extends IContextProvider {

    VoyageFile newVoyageFile(ELanguage language);

    VoyageFile getVoyageFileById(Integer id, ELanguage language);

    /**
     * Returns the dossier id of the saved file; a file with id 0 is created rather than updated.
     */
    Integer saveVoyageFile(VoyageFile voyageFile, Boolean softValidation, ELanguage language);

    VoyageFile copyFile(Integer id, CopyFileRequest copyFileRequest, ELanguage language);
}
