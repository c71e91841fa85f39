package nl.raldarel.bics2.applic.persistence.dao.file;

/**
 * The dashboard views: files still in use and archived files.
 */
public enum ESummaryViewType {
    ACTIVE,
    ARCHIVED
}
