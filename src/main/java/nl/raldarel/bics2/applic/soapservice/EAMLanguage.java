package nl.raldarel.bics2.applic.soapservice;

import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * The language in which the SOAP service translates its texts.
 */
public enum EAMLanguage {
    NL(ELanguage.NL),
    EN(ELanguage.EN),
    FR(ELanguage.FR),
    DE(ELanguage.DE);

    private final ELanguage entityLanguage;

    EAMLanguage(ELanguage entityLanguage) {
        this.entityLanguage = entityLanguage;
    }

    public ELanguage getEntityLanguage() {
        return entityLanguage;
    }
}
