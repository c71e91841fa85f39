package nl.raldarel.bics2.applic.soapservice;

import java.util.Arrays;

import nl.raldarel.bics2.common.entity.file.EFileSelection;

/**
 * Maps the SOAP file selections to those of the entities; both enums have the same names.
 */
public final class EAMFileSelectionMapper {

    private EAMFileSelectionMapper() {
        // static util class
    }

    /** A missing array or selection stays missing, so that the caller's checks name it. */
    public static EFileSelection[] fromExternalArray(EAMFileSelection[] selections) {
        if (selections == null) {
            return null;
        }
        return Arrays.stream(selections)
                .map(selection -> selection == null ? null : EFileSelection.valueOf(selection.name()))
                .toArray(EFileSelection[]::new);
    }
}
