package nl.raldarel.bics2.applic.soapservice;

/**
 * The current version of a part of the application and the version of its update, if any.
 */
public final class AMVersionContainer {

    private String currentVersion;
    private boolean updateAvailable;
    private String updateVersion;

    public AMVersionContainer() {
    }

    public AMVersionContainer(String currentVersion, boolean updateAvailable, String updateVersion) {
        this.currentVersion = currentVersion;
        this.updateAvailable = updateAvailable;
        this.updateVersion = updateVersion;
    }
}
