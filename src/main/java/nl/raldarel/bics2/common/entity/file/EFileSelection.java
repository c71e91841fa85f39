package nl.raldarel.bics2.common.entity.file;

/**
 * The parts of a voyage file that an import or export takes.
 */
public enum EFileSelection {
    PERSONS,
    CARGO,
    ALL
}
