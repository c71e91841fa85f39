package nl.raldarel.bics2.applic;

import java.io.File;

/**
 * The start settings: the data folder (database, configs, logs) and the web server's port, given by the
 * system properties bics2.data and bics2.port.
 */
public final class Bics2Settings {

    private final File dataFolder;
    private final int port;

    public Bics2Settings(File dataFolder, int port) {
        this.dataFolder = dataFolder;
        this.port = port;
    }

    static Bics2Settings fromSystemProperties() {
        return new Bics2Settings(new File(System.getProperty("bics2.data", "data")),
                Integer.getInteger("bics2.port", 8090));
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public int getPort() {
        return port;
    }

    /**
     * The log file that log4j2.xml writes for a family: "application" or an {@code ELogType} family.
     */
    public File getLogFile(String family) {
        return new File(dataFolder, "logs/" + family + ".log");
    }
}
