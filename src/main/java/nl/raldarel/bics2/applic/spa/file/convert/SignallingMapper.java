package nl.raldarel.bics2.applic.spa.file.convert;

import nl.raldarel.bics2.common.entity.voyage.ESignalling;

/**
 * Maps the signalling of a voyage to the SPA signalling; both enums have the same names.
 */
public final class SignallingMapper {

    private SignallingMapper() {
        // static util class
    }

    public static nl.raldarel.bics2.api.model.ESignalling toSpa(ESignalling signalling) {
        return nl.raldarel.bics2.api.model.ESignalling.valueOf(signalling.name());
    }
}
