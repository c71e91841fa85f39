/*
 * Connects the voyage file API to storage. Reads go through IFileQueryFacade and VoyageFileMapper,
 * and saves go through the mapper, FileValidationHandler and FileDataHandler in that order.
 * Because validation comes before the create or update, a file that fails a check never reaches
 * the data handler. copyFile builds on getVoyageFileById and only adjusts the returned model.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.ArrayList;

import nl.raldarel.bics2.api.model.CopyFileRequest;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.VoyageFile;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.persistence.facade.FileDataHandler;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;
import nl.raldarel.bics2.applic.spa.file.convert.VoyageFileMapper;
import nl.raldarel.bics2.applic.validation.AMValidator;
import nl.raldarel.bics2.applic.validation.FileValidationHandler;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;

/**
 * Reads, saves and copies voyage files within one unit of work. A save validates the file before it is stored; a copy
 * is a new, unsaved voyage file with the parts of the original that the request names.
 */
public final class SpaFileController implements ISpaFileController {

    private final IFileQueryFacade fileQueryFacade;
    private final FileValidationHandler validationHandler;
    private final FileDataHandler dataHandler;
    private final VoyageFileMapper mapper;

    public SpaFileController(IFileQueryFacade fileQueryFacade, FileValidationHandler validationHandler,
            FileDataHandler dataHandler, VoyageFileMapper mapper) {
        this.fileQueryFacade = fileQueryFacade;
        this.validationHandler = validationHandler;
        this.dataHandler = dataHandler;
        this.mapper = mapper;
    }

    @Override
    public VoyageFile newVoyageFile(ELanguage language) {
        // The language is not used; the empty file comes from the mapper.
        return VoyageFileMapper.newVoyageFile();
    }

    @Override
    public VoyageFile getVoyageFileById(Integer id, ELanguage language) {
        CPBicsFile file = fileQueryFacade.findFile(id);
        // Null when no file has that id, which copyFile passes on to its caller.
        return file == null ? null : VoyageFileMapper.toSpa(file, language);
    }

    @Override
    public Integer saveVoyageFile(VoyageFile voyageFile, Boolean softValidation, ELanguage language) {
        try {
            CPBicsFile stored = null;
            // Id 0 marks a new file. Any other id must name a stored file, or the save fails with
            // UNKNOWN_DOMAIN_KEY.
            if (voyageFile.getId() != 0) {
                stored = AMValidator.checkPresent(fileQueryFacade.findFile(voyageFile.getId()),
                    EAMError.UNKNOWN_DOMAIN_KEY, "VoyageFile", voyageFile.getId());
            }
            // The mapper builds the entity from the API model onto the stored file, or as a new
            // file when stored is null.
            CPBicsFile file = mapper.fromSpa(voyageFile, stored);
            // A null softValidation counts as false, so validation is strict unless soft
            // validation is asked for.
            validate(file.getCPCargoVoyage(), Boolean.TRUE.equals(softValidation));
            // Only a new file needs the language, converted here to the entity language.
            if (stored == null) {
                dataHandler.createFile(file, LanguageMapper.toEntity(language));
            } else {
                dataHandler.updateFile(file);
            }
            // Returns the dossier id taken from the file's entity after it was created or updated.
            return file.entity().getDossierId();
        } catch (ValidationException e) {
            throw new SpaValidationException(e.getMessage(), e.getError());
        }
    }

    /**
     * A voyage gets its first reporting point when it is reported; the checks of its provider wait until then. Its
     * containers are checked as for reporting.
     */
    private void validate(CPCargoVoyage voyage, boolean softValidation) throws ValidationException {
        try {
            validationHandler.validate(voyage, softValidation);
        } catch (ValidationException e) {
            // Only the missing reporting point error is let through; every other validation error
            // still stops the save.
            if (e.getError() != EAMError.REPORTING_UNIT_NO_REPORTING_POINT_SET) {
                throw e;
            }
        }
        // Runs even when the missing reporting point error was caught, so the reporting checks are
        // never skipped.
        FileValidationHandler.validateForReporting(voyage);
    }

    @Override
    public VoyageFile copyFile(Integer id, CopyFileRequest copyFileRequest, ELanguage language) {
        VoyageFile copy = getVoyageFileById(id, language);
        if (copy != null) {
            // Id 0 makes a later save create a new file instead of overwriting the original.
            copy.id(0).name(copyFileRequest.getName());
            // A null or false flag drops that part. Waypoints are reset to those of a new voyage
            // file, while consignments and persons become empty lists.
            if (!Boolean.TRUE.equals(copyFileRequest.getCopyWaypoints())) {
                copy.waypoints(VoyageFileMapper.newVoyageFile().getWaypoints());
            }
            if (!Boolean.TRUE.equals(copyFileRequest.getCopyCargo())) {
                copy.consignments(new ArrayList<>());
            }
            if (!Boolean.TRUE.equals(copyFileRequest.getCopyPersons())) {
                copy.persons(new ArrayList<>());
            }
        }
        return copy;
    }
}
