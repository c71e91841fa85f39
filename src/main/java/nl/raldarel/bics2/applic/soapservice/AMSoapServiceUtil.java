package nl.raldarel.bics2.applic.soapservice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Helpers of the SOAP service.
 */
public final class AMSoapServiceUtil {

    private static final Logger LOG = Log.getLogger();

    private AMSoapServiceUtil() {
        // static util class
    }

    /** Downloads the offered installer into the installer folder under its own name; null when the download failed. */
    public static File createInstallerFile(AMUpdateService updateService) {
        try {
            File installerFile = Files.createDirectories(updateService.getInstallerFolder().toPath())
                    .resolve(updateService.getInstallerName()).toFile();
            try (OutputStream output = new FileOutputStream(installerFile)) {
                updateService.downloadInstaller(output);
            }
            LOG.info("Downloaded installer to {}", installerFile);
            return installerFile;
        } catch (IOException | UncheckedIOException e) {
            LOG.warn("Failed to download the installer", e);
            return null;
        }
    }
}
