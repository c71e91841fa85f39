/*
 * Converts an HTML string to PDF. HtmlCleaner first normalizes the markup into well-formed XML,
 * and openhtmltopdf then renders it directly into the supplied stream.
 */
package nl.raldarel.bics2.applic.export;

import com.google.common.base.Charsets;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.IOException;
import java.io.OutputStream;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.PrettyXmlSerializer;
import org.htmlcleaner.TagNode;

public final class PdfGenerator {
    private PdfGenerator() {
    }

    public static void streamHtmlToPdf(String html, OutputStream ostr) throws PdfException {
        try {
            HtmlCleaner cleaner = new HtmlCleaner();
            CleanerProperties props = cleaner.getProperties();
            // The renderer expects well-formed markup, so loose template output is repaired and
            // serialized as UTF-8 before rendering.
            TagNode node = cleaner.clean(html);
            String cleanHtml = new PrettyXmlSerializer(props).getAsString(node, Charsets.UTF_8.name());

            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.useFastMode();
            builder.withHtmlContent(cleanHtml, null);
            builder.toStream(ostr);
            builder.run();
            ostr.flush();
        } catch (IOException e) {
            throw new PdfException("Failed to generate PDF", e);
        }
    }
}
