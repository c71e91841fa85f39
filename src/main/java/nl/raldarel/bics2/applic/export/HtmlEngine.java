/*
 * Base for Velocity-driven HTML rendering. The constructor configures a strict engine that loads
 * templates from the classpath. A subclass calls initDefaultContext to load its template and get a
 * context prefilled with helpers and the locale, adds its own values, then calls createHtml to
 * merge. The loaded template is kept in a field. initDefaultContext must therefore run before
 * createHtml, and each call replaces the template used by the next merge.
 */
package nl.raldarel.bics2.applic.export;

import java.io.StringWriter;
import java.util.Locale;
import java.util.Properties;

import nl.raldarel.bics2.common.entity.ELanguage;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public abstract class HtmlEngine {
    private static final String UTF_8 = "UTF-8";

    private final VelocityEngine engine;

    private final String templatesLocation;
    private Template template;

    /**
     * Templates are resolved on the classpath under the given location prefix. Includes are
     * resolved relative to the including template.
     */
    public HtmlEngine(String resourceLocation) {
        this.templatesLocation = resourceLocation;
        Properties properties = new Properties();
        properties.setProperty("resource.loader", "classpath");
        properties.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        properties.setProperty("event_handler.include.class", "org.apache.velocity.app.event.implement.IncludeRelativePath");

        // These settings make undefined references, invalid foreach sources and math errors throw
        // instead of rendering blanks. With no conversion handler, method arguments are not
        // converted automatically. With emptycheck off, an if directive tests only null and false,
        // so an empty string or list counts as true.
        properties.setProperty("runtime.strict_mode.enable", "true");
        properties.setProperty("directive.foreach.skip_invalid", "false");
        properties.setProperty("runtime.strict_math", "true");
        properties.setProperty("runtime.conversion.handler", "none");
        properties.setProperty("parser.space_gobbling", "bc");
        properties.setProperty("directive.if.emptycheck", "false");

        engine = new VelocityEngine();
        engine.init(properties);
    }

    protected final VelocityContext initDefaultContext(String templateFileName, ELanguage language) {
        VelocityContext context = new VelocityContext();
        // The path is plain concatenation, which is why DocumentExporter insists on a trailing
        // slash.
        template = engine.getTemplate(templatesLocation + templateFileName, UTF_8);

        context.put("FormatHelper", FormatHelper.class);
        context.put("UnitConverter", UnitConverter.class);
        context.put("locale", getLocale(language));
        context.put("language", language);

        return context;
    }

    /**
     * Maps each supported language to a country-specific locale used for number and date
     * formatting. Dutch is built explicitly because Locale has no constant for it.
     */
    private static Locale getLocale(ELanguage language) {
        switch (language) {
            case DE:
                return Locale.GERMANY;
            case EN:
                return Locale.UK;
            case FR:
                return Locale.FRANCE;
            case NL:
                return new Locale("nl", "NL");
            default:
                throw new IllegalArgumentException("Unhandled language: " + language);
        }
    }

    /**
     * Merges the template loaded by the latest initDefaultContext call; if that has not run yet,
     * the template field is still null.
     */
    public final String createHtml(VelocityContext context) {
        StringWriter stringWriter = new StringWriter();
        template.merge(context, stringWriter);
        return stringWriter.toString();
    }
}
