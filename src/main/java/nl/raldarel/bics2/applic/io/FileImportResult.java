package nl.raldarel.bics2.applic.io;

/**
 * The outcome of storing an imported file.
 */
public final class FileImportResult {
    private final int dossierId;

    public FileImportResult(int dossierId) {
        this.dossierId = dossierId;
    }

    public int getDossierId() {
        return dossierId;
    }
}
