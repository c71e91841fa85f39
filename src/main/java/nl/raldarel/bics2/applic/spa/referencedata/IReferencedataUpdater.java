package nl.raldarel.bics2.applic.spa.referencedata;

/**
 * Starts a manual reference data update.
 */
public interface IReferencedataUpdater {

    void triggerUpdater();

    boolean isReferencedataUpdateAvailable();
}
