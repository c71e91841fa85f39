/*
 * Exposes the voyage file endpoints through the file controller: creating a blank file, fetching
 * one by id, saving and copying. A null from the controller becomes 204 for the reads and 404 for
 * the copy.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.net.URI;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.VoyagefileApiService;
import nl.raldarel.bics2.api.model.CopyFileRequest;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.VoyageFile;

public final class SpaRestVoyageFileService extends VoyagefileApiService {

    private ISpaFileController fileController;

    public SpaRestVoyageFileService(ISpaFileController fileController) {
        this.fileController = fileController;
    }

    @Override
    public Response getNewVoyagefile(ELanguage language, Context context) {
        VoyageFile response = fileController.newVoyageFile(language);
        // No new file from the controller is answered with 204 No Content, not an error.
        if (response == null) {
            return Response.noContent().build();
        }
        return Response.ok(response).build();
    }

    @Override
    public Response getVoyagefile(Integer id, ELanguage language, Context context) {
        VoyageFile response = fileController.getVoyageFileById(id, language);
        if (response == null) {
            return Response.noContent().build();
        }
        return Response.ok(response).build();
    }

    @Override
    public Response saveVoyagefile(Boolean softvalidation, ELanguage language, VoyageFile voyageFile,
            Context context) {
        // Id 0 marks a voyage file that is not stored yet; the check is made before the save.
        boolean isCreated = voyageFile.getId() == 0;

        Integer id = fileController.saveVoyageFile(voyageFile, softvalidation, language);
        // A new file answers 201 with a Location path built from the returned id, so id 42 gives
        // /v2/voyagefile/file/42; an update answers 200 with no body.
        return isCreated ? Response.created(URI.create("/v2/voyagefile/file/" + id)).build() : Response.ok().build();
    }

    @Override
    public Response copyVoyagefile(Integer id, ELanguage language, CopyFileRequest copyFileRequest,
            Context context) {
        VoyageFile copiedVoyageFile = fileController.copyFile(id, copyFileRequest, language);

        return copiedVoyageFile != null ? Response.ok(copiedVoyageFile).build()
                : Response.status(Response.Status.NOT_FOUND).build();
    }

}
