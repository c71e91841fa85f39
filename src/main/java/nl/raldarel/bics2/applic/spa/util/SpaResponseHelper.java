/*
 * Wraps a file or streamed output in a 200 response of type application/octet-stream with an
 * attachment Content-Disposition, so the browser saves it under the given name.
 */
package nl.raldarel.bics2.applic.spa.util;

import java.io.File;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * Builds SPA responses that download a file.
 */
public final class SpaResponseHelper {

    private SpaResponseHelper() {
        // static util class
    }

    public static Response file(File file) {
        return download(file, file.getName());
    }

    public static Response stream(StreamingOutput output, String fileName) {
        return download(output, fileName);
    }

    /**
     * The name is put between quotes as is. A file gets its own name, so app.log becomes
     * filename="app.log".
     */
    private static Response download(Object entity, String fileName) {
        return Response.ok(entity, MediaType.APPLICATION_OCTET_STREAM)
                .header("Content-Disposition", "attachment; filename=\"" + fileName + "\"")
                .build();
    }
}
