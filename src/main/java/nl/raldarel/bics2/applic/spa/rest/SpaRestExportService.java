/*
 * Exports the transport documents for an id to PDF. The id, export type, language and raw servlet
 * response are handed to the export controller, and its Response is returned unchanged.
 */
package nl.raldarel.bics2.applic.spa.rest;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.ExportApiService;
import nl.raldarel.bics2.api.model.EAmExportType;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.applic.spa.export.ISpaExportController;

/**
 * Rest API endpoint for exporting files to PDF.
 */
public final class SpaRestExportService extends ExportApiService {

    private final ISpaExportController exportController;

    public SpaRestExportService(ISpaExportController exportController) {
        this.exportController = exportController;
    }

    @Override
    public Response exportToPdf(Integer id, EAmExportType type, ELanguage language, Context context) {
        // The controller receives the servlet response directly and builds the returned Response
        // itself, so status and content come entirely from it.
        return exportController.exportTransportDocumentsPdf(id, type, language, context.getServletResponse());
    }
}
