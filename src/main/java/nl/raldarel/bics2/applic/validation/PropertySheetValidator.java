package nl.raldarel.bics2.applic.validation;

import nl.raldarel.bics2.applic.config.EPropertySheetOption;
import nl.raldarel.bics2.applic.config.GlobalPropertySheetEntry;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;

/**
 * Checks that a cargo voyage holds every field that the provider's property sheet requires. Fields
 * that the provider does not allow are left to {@link PropertySheetFilter}.
 */
public final class PropertySheetValidator {

    private PropertySheetValidator() {
    }

    public static void validate(CPCargoVoyage cpCargoVoyage, GlobalPropertySheetEntry entry) throws ValidationException {
        if (entry.getInvoiceAddress() == EPropertySheetOption.REQUIRED) {
            AMValidator.checkPresent(cpCargoVoyage.entity().getInvoiceAddress(), EAMError.PROPERTY_SHEET_FIELD_REQUIRED,
                "invoiceAddress");
        }
    }
}
