/*
 * Returns the translation JSON for a language as a UTF-8 string read from a classpath resource
 * beside this class, one file per supported language. Unsupported languages and read failures both
 * answer 404 with a plain text message.
 */
package nl.raldarel.bics2.applic.spa.rest;

import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.TranslationsApiService;
import nl.raldarel.bics2.api.model.ELanguage;

public final class SpaRestTranslationService extends TranslationsApiService {

    @Override
    public Response getTranslations(ELanguage language, Context context) throws NotFoundException {
        URL url;
        // Resource names resolve relative to this class's package; NL, EN, FR and DE each map to
        // their own file, and any other enum value falls to the default branch.
        switch (language) {
            case NL:
                url = this.getClass().getResource("translations-NL.json");
                break;
            case EN:
                url = this.getClass().getResource("translations-EN.json");
                break;
            case FR:
                url = this.getClass().getResource("translations-FR.json");
                break;
            case DE:
                url = this.getClass().getResource("translations-DE.json");
                break;
            default:
                return Response.status(Response.Status.NOT_FOUND).entity("Unknown language used: " + language).build();
        }

        try {
            // The whole file is read into memory and sent as the response entity.
            return Response.ok().entity(Resources.toString(url, StandardCharsets.UTF_8)).build();
        } catch (IOException e) {
            return Response.status(Response.Status.NOT_FOUND).entity("Error while loading language file: " + e).build();
        }
    }

}
