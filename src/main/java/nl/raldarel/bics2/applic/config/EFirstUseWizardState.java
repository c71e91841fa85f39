/*
 * Steps of a first-use wizard, chained forward from WAITING_FOR_READY through DEMO_MODE, IMPORT,
 * BICS_IDENTITY and HULLS to FINISHED, with backward links for only some steps.
 */
package nl.raldarel.bics2.applic.config;

public enum EFirstUseWizardState {
    /**
     * FINISHED ends the chain, so its getValidNext returns null.
     */
    FINISHED(null),
    HULLS(FINISHED),
    BICS_IDENTITY(HULLS),
    IMPORT(BICS_IDENTITY),
    DEMO_MODE(IMPORT),
    WAITING_FOR_READY(DEMO_MODE);

    static {
        // Previous links are set after all constants exist, because a constructor argument cannot
        // name a later constant; only HULLS and BICS_IDENTITY get one, so getValidPrevious returns
        // null for every other state.
        HULLS.validPrevious = BICS_IDENTITY;
        BICS_IDENTITY.validPrevious = IMPORT;
    }

    private final EFirstUseWizardState validNext;
    private EFirstUseWizardState validPrevious;

    private EFirstUseWizardState(final EFirstUseWizardState validNext) {
        this.validNext = validNext;
    }

    public EFirstUseWizardState getValidNext() {
        return this.validNext;
    }

    public EFirstUseWizardState getValidPrevious() {
        return this.validPrevious;
    }
}
