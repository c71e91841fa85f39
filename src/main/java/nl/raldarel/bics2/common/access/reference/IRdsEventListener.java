package nl.raldarel.bics2.common.access.reference;

/**
 * Told about reference data downloads.
 */
public interface IRdsEventListener {

    void notifyReferenceDataUpToDate();

    void notifyDownloadFailed();
}
