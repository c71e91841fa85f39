/*
 * Creates the importer that reads BicsXml files for a requested format. Only V20 is handled and
 * produces the v22 BXFileImporter; any other format, null included, raises an
 * IllegalArgumentException that names it.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform;

import nl.raldarel.bics2.applic.io.CachingImportQueryService;
import nl.raldarel.bics2.applic.io.PersonalDataImporter;
import nl.raldarel.bics2.applic.io.bicsxml.file.EBicsXmlFormat;
import nl.raldarel.bics2.applic.io.bicsxml.transform.v22.BXFileImporter;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.convoy.ConvoyDimensionsCalculator;

/**
 * Responsible for creating {@link IBXFileImporter}s for specific BicsXml formats.
 */
public final class BXFileImporterFactory {
    private final IConfigQueryService configService;
    private final IReferenceQueryService referenceQueryService;

    public BXFileImporterFactory(IConfigQueryService configService, IReferenceQueryService referenceQueryService) {
        this.configService = configService;
        this.referenceQueryService = referenceQueryService;
    }

    /**
     * The caller supplies the PersonalDataImporter on each call, while the config and reference
     * services come from the constructor. A new CachingImportQueryService and
     * ConvoyDimensionsCalculator are built on every call, so no two returned importers share these
     * instances.
     */
    public IBXFileImporter createBXFileImporter(EBicsXmlFormat bicsXmlFormat, PersonalDataImporter personalDataImporter) {
        if (bicsXmlFormat == EBicsXmlFormat.V20) {
            return new BXFileImporter(
                    personalDataImporter,
                    new CachingImportQueryService(referenceQueryService),
                    new ConvoyDimensionsCalculator(configService),
                    configService);
        }

        throw new IllegalArgumentException("Unsupported format: " + bicsXmlFormat);
    }

}
