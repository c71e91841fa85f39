/*
 * Creates the exporter that writes BicsXml files for a requested format, handing every exporter it
 * makes the reference query service and file query facade received at construction.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform;

import javax.inject.Inject;

import nl.raldarel.bics2.applic.io.bicsxml.file.EBicsXmlFormat;
import nl.raldarel.bics2.applic.io.bicsxml.transform.v22.BXFileExporter;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;

/**
 * Resposible for creating {@link IBXFileExporter}s for specific BicsXml formats.
 */
public final class BXFileExporterFactory {
    private final IReferenceQueryService referenceQuery;
    private final IFileQueryFacade fileQueryFacade;

    @Inject
    public BXFileExporterFactory(IReferenceQueryService referenceQuery, IFileQueryFacade fileQueryFacade) {
        this.referenceQuery = referenceQuery;
        this.fileQueryFacade = fileQueryFacade;
    }

    /**
     * Only V20 is accepted and yields the v22 BXFileExporter; any other value, null included,
     * reaches the IllegalArgumentException whose message names the format.
     */
    public IBXFileExporter<?> createBXFileExporter(EBicsXmlFormat bicsXmlFormat) {
        if (bicsXmlFormat == EBicsXmlFormat.V20) {
            return new BXFileExporter(referenceQuery, fileQueryFacade);
        }

        throw new IllegalArgumentException("Unsupported format: " + bicsXmlFormat);
    }

}
