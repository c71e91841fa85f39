package nl.raldarel.bics2.applic.spa.referencedata;

import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * A domain entity as the SPA offers it: its domain key and its label in a language.
 */
public final class IdObject {

    private final String domainKey;
    private final String label;
    private final boolean erased;

    public IdObject(String domainKey, ELanguage language, String label, boolean erased) {
        this.domainKey = domainKey;
        this.label = label;
        this.erased = erased;
    }

    public nl.raldarel.bics2.api.model.IdObject toSpa() {
        return new nl.raldarel.bics2.api.model.IdObject()
                .id(domainKey)
                .label(label)
                .erased(erased);
    }
}
