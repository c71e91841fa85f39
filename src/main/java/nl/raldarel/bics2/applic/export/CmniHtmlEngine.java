package nl.raldarel.bics2.applic.export;

import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;

import org.apache.velocity.VelocityContext;

/**
 * Renders the CMNI document (the cargo of a voyage). The template sees the voyage as "cargoVoyage".
 */
public final class CmniHtmlEngine extends HtmlEngine {

    public CmniHtmlEngine(String resourceLocation) {
        super(resourceLocation);
    }

    public String createHtml(String templateFileName, CPCargoVoyage cpCargoVoyage, ELanguage language) {
        VelocityContext context = initDefaultContext(templateFileName, language);
        context.put("cargoVoyage", cpCargoVoyage);
        return createHtml(context);
    }
}
