package nl.raldarel.bics2.applic.export;

import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * Local config with the classpath location of the export templates and their names.
 */
public final class ExportPdfConfig implements ILocalConfig {

    // Template names are appended to this location, so it ends with a slash.
    private String templateResourceLocation = "nl/raldarel/bics2/applic/export/";

    private String cmniTemplate = "cmni.vm";

    private String transportTemplate = "transport.vm";

    public String getTemplateResourceLocation() {
        return templateResourceLocation;
    }

    public String getCmniTemplate() {
        return cmniTemplate;
    }

    public String getTransportTemplate() {
        return transportTemplate;
    }
}
