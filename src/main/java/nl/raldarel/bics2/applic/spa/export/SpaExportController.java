package nl.raldarel.bics2.applic.spa.export;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.model.EAmExportType;
import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.applic.export.DocumentExporter;
import nl.raldarel.bics2.applic.export.PdfException;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;
import nl.raldarel.bics2.applic.spa.rest.exception.EHttpErrorMessages;
import nl.raldarel.bics2.applic.spa.rest.stream.SpaFileStreamer;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;

/**
 * Renders the document of a file as PDF before answering, so that a failure is an error answer and not a broken
 * download. Served in one unit of work, which the rendering needs for the file's data.
 */
public final class SpaExportController implements ISpaExportController {

    private final IFileQueryFacade fileQueryFacade;
    private final DocumentExporter documentExporter;

    public SpaExportController(IFileQueryFacade fileQueryFacade, DocumentExporter documentExporter) {
        this.fileQueryFacade = fileQueryFacade;
        this.documentExporter = documentExporter;
    }

    @Override
    public Response exportTransportDocumentsPdf(Integer fileId, EAmExportType type, ELanguage language,
            HttpServletResponse servletResponse) {
        CPBicsFile file = fileQueryFacade.findFile(fileId);
        if (file == null) {
            return refusal(EErrorMessage.UNKNOWN_DOMAIN_KEY);
        }
        if (type == EAmExportType.CMNI && file.getCPCargoVoyage().getConsignments().isEmpty()) {
            return refusal(EErrorMessage.NO_CONSIGNMENTS);
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try {
            documentExporter.generateExportDocument(file.getCPCargoVoyage(), type, LanguageMapper.toEntity(language), pdf);
        } catch (PdfException e) {
            throw new IllegalStateException(e);
        }
        String fileName = type + "-" + fileId + "-" + language + ".pdf";
        return SpaFileStreamer.outputFile(servletResponse, output -> pdf.writeTo(output.startDataStream(fileName)));
    }

    /**
     * The answer of the validation exception mapper, typed as JSON: the answers of this service are PDF otherwise.
     */
    private static Response refusal(EErrorMessage error) {
        return Response.status(EHttpErrorMessages.VALIDATION_ERROR).type(MediaType.APPLICATION_JSON_TYPE).entity(error)
            .build();
    }
}
