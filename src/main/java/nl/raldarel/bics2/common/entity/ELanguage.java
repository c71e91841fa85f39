package nl.raldarel.bics2.common.entity;

/**
 * The languages of the program's texts and of the reference data names.
 */
public enum ELanguage {
    NL,
    EN,
    FR,
    DE
}
