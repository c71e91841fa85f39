package nl.raldarel.bics2.applic.spa.rest.stream;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * {@link IOutputCallback} is called while providing an {@link IOutput} which can be called once to
 * start the outputstream. The output is flushed when the callback-function ends.
 *
 */
public final class SpaFileStreamer {
    private SpaFileStreamer() {
        // Prevent initializing utility class
    }

    public static Response outputFile(final HttpServletResponse servletRsp,
            final IOutputCallback callback) {
        // This lambda runs when the JAX-RS runtime writes the entity, after this method has
        // returned.
        StreamingOutput streamingOutput = output -> {
            callback.writeFile(new IOutput() {
                private boolean started;

                @Override
                public OutputStream startDataStream(final String fileName) {
                    // The header must be added before any bytes are written, because headers go
                    // out with the first data. A second call throws IllegalStateException.
                    Preconditions.checkState(!started, "datastream can be started once");
                    servletRsp.addHeader("Content-Disposition",
                            "attachment; filename=\"" + fileName + "\"");
                    started = true;
                    return output;
                }
            });
            // Reached even if the stream was never started, giving an empty 200 body. An
            // IOException from the callback skips this flush.
            output.flush();
        };
        return Response.ok(streamingOutput).build();
    }

    public interface IOutput {
        /**
         * Will return the outputstream.
         *
         * @param fileName - starts the dataStream with the given filename
         * @return the outputstream to write the file data to
         */
        OutputStream startDataStream(String fileName);
    }

    public interface IOutputCallback {
        void writeFile(IOutput output) throws IOException;
    }

}
