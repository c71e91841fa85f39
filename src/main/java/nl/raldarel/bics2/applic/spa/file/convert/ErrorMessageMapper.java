package nl.raldarel.bics2.applic.spa.file.convert;

import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.common.type.IErrorMessage;

/**
 * Maps an internal error to the SPA error message of the same name.
 */
public final class ErrorMessageMapper {

    private ErrorMessageMapper() {
        // static util class
    }

    public static EErrorMessage toSpa(IErrorMessage errorMessage) {
        return EErrorMessage.valueOf(errorMessage.name());
    }
}
