package nl.raldarel.bics2.applic.config;

import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * Local config holding the state of the first-use wizard. A new installation starts waiting for
 * the first reference data update.
 */
public final class FirstLoginLocalConfig implements ILocalConfig {

    private EFirstUseWizardState wizardState = EFirstUseWizardState.WAITING_FOR_READY;

    public EFirstUseWizardState getWizardState() {
        return wizardState;
    }

    public void setWizardState(EFirstUseWizardState wizardState) {
        this.wizardState = wizardState;
    }
}
