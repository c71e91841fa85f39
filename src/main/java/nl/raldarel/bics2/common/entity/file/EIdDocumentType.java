package nl.raldarel.bics2.common.entity.file;

/**
 * The identity document of a person on board.
 */
public enum EIdDocumentType {
    PASSPORT,
    EUROIDCARD,
    SEAMANCARD,
    DRIVERLICENCE
}
