package nl.raldarel.bics2.applic.export;

import java.util.List;

import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;

import org.apache.velocity.VelocityContext;

/**
 * Renders the transport document (a voyage with the messages of its reporting units). The template
 * sees the voyage as "cargoVoyage" and the message summaries as "messages".
 */
public final class TransportHtmlEngine extends HtmlEngine {

    public TransportHtmlEngine(String resourceLocation) {
        super(resourceLocation);
    }

    public String createHtml(String templateFileName, CPCargoVoyage cpCargoVoyage, List<MessageSummary> messages,
            ELanguage language) {
        VelocityContext context = initDefaultContext(templateFileName, language);
        context.put("cargoVoyage", cpCargoVoyage);
        context.put("messages", messages);
        return createHtml(context);
    }
}
