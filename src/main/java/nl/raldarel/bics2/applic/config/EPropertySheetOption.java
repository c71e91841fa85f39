package nl.raldarel.bics2.applic.config;

/**
 * Whether a provider requires, allows or refuses a field of a reported voyage.
 */
public enum EPropertySheetOption {
    REQUIRED,
    OPTIONAL,
    NOT_ALLOWED
}
