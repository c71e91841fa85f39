/*
 * Renders a cargo voyage into a PDF export. It reads the local export configuration and checks the
 * template location. It then picks a type-specific HTML engine for the requested export type and
 * renders the configured template to an HTML string. PdfGenerator turns that string into a PDF
 * written to the caller's stream. The transport export first gathers message summaries for the
 * voyage's reporting units through the file query facade.
 */
package nl.raldarel.bics2.applic.export;

import com.google.common.base.Preconditions;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nl.raldarel.bics2.api.model.EAmExportType;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;

public final class DocumentExporter {
    private final IConfigQueryService configService;
    private final IFileQueryFacade fileQueryService;

    @Inject
    public DocumentExporter(IConfigQueryService configService, IFileQueryFacade fileQueryService) {
        this.configService = Preconditions.checkNotNull(configService);
        this.fileQueryService = Preconditions.checkNotNull(fileQueryService);
    }

    public void generateExportDocument(CPCargoVoyage cpCargoVoyage, EAmExportType type, ELanguage language, OutputStream out) throws PdfException {
        ExportPdfConfig config = configService.getLocalConfig(ExportPdfConfig.class);
        String html;
        String resourcesLocation = config.getTemplateResourceLocation();
        // Template paths are formed by appending the file name to this location. For example,
        // "templates/" plus "cmni.vm" gives "templates/cmni.vm", but "templates" would give
        // "templatescmni.vm", so a trailing separator is required up front.
        if (!resourcesLocation.endsWith("/") && !resourcesLocation.endsWith("\\")) {
            throw new IllegalArgumentException("Template resource location should end with (back) slash: " + resourcesLocation);
        }
        switch (type) {
            case CMNI: {
                // A CMNI document needs at least one consignment. An empty list fails with
                // IllegalArgumentException before any template is loaded.
                Preconditions.checkArgument(!cpCargoVoyage.getConsignments().isEmpty()); // Not required for transport
                CmniHtmlEngine engine = new CmniHtmlEngine(resourcesLocation);
                html = engine.createHtml(config.getCmniTemplate(), cpCargoVoyage, language);
                break;
            }
            case TRANSPORT: {
                // Messages are fetched for the voyage's own reporting unit and each person
                // extension's unit in one query, so the transport document can list all of them.
                List<MessageSummary> messages = fileQueryService.findMessageSummariesForReportingUnits(getMessageReportingUnits(cpCargoVoyage));
                TransportHtmlEngine tEngine = new TransportHtmlEngine(resourcesLocation);
                html = tEngine.createHtml(config.getTransportTemplate(), cpCargoVoyage, messages, language);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown export type: " + type);
            }
        }

        // The switch either assigns html or throws, so this is reached only with rendered HTML.
        // I/O failures during conversion surface as PdfException.
        PdfGenerator.streamHtmlToPdf(html, out);
    }

    /**
     * Puts the voyage entity first, followed by each person extension entity in iteration order.
     * With no extensions the list holds only the voyage.
     */
    private static List<? extends ReportingUnitEntity> getMessageReportingUnits(CPCargoVoyage cpCargoVoyage) {
        List<ReportingUnitEntity> results = new ArrayList<>();
        results.add(cpCargoVoyage.entity());
        for (CPPersonExtension pe : cpCargoVoyage.getCPPersonExtensions()) {
            results.add(pe.entity());
        }

        return results;
    }
}
