/*
 * Single export call; the servlet response goes along because the implementation streams the PDF
 * through it, while refusals come back as the returned Response.
 */
package nl.raldarel.bics2.applic.spa.export;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.model.EAmExportType;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.common.web.IContextProvider;

/**
 * Exports the documents of a file as PDF.
 */
public interface ISpaExportController extends IContextProvider {

    Response exportTransportDocumentsPdf(Integer fileId, EAmExportType type, ELanguage language,
            HttpServletResponse servletResponse);
}
