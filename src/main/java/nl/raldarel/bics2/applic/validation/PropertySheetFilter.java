package nl.raldarel.bics2.applic.validation;

import com.rits.cloning.Cloner;

import nl.raldarel.bics2.applic.config.EPropertySheetOption;
import nl.raldarel.bics2.applic.config.GlobalPropertySheetEntry;
import nl.raldarel.bics2.common.convoy.ConvoyDimensions;
import nl.raldarel.bics2.common.convoy.ConvoyDimensionsCalculator;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConvoy;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;

/**
 * Filters out fields of a {@link CPCargoVoyage} that should not be set when using {@link GlobalPropertySheetEntry}
 * content.
 */
public final class PropertySheetFilter {

    private PropertySheetFilter() {
        // utility class - do not instantiate
    }

    /**
     * Filters out fields of a {@link CPCargoVoyage} that should not be set when using {@link GlobalPropertySheetEntry}
     * content.
     * 
     * @param cpCargoVoyage
     *            The {@link CPCargoVoyage} to filter.
     * @param entry
     *            The {@link GlobalPropertySheetEntry}
     * @return A copy of the {@link CPCargoVoyage} that was passed but filtered according to the provided
     *         {@link GlobalPropertySheetEntry}
     */
    public static CPCargoVoyage filter(CPCargoVoyage cpCargoVoyage, GlobalPropertySheetEntry entry) {

        // Convoy dimensions calculators are not cloned; the clone shares them with the original.
        Cloner cloner = new Cloner();
        // Must be registered before deepClone so that this copy honours it.
        cloner.dontClone(ConvoyDimensionsCalculator.class);

        CPCargoVoyage clone = cloner.deepClone(cpCargoVoyage);
        CargoVoyage cargoVoyage = clone.entity();

        // The invoice address is the only field governed by the entry. NOT_ALLOWED clears it, and
        // every other option keeps it.
        cargoVoyage.setInvoiceAddress(filter(cargoVoyage.getInvoiceAddress(), entry.getInvoiceAddress()));

        // Applied whatever the entry says. It requires the copy to have a convoy with dimensions.
        filterDraught(clone);

        return clone;
    }

    private static void filterDraught(CPCargoVoyage cpCargoVoyage) {
        CPConvoy convoy = cpCargoVoyage.getCPConvoy();
        ConvoyDimensions dimensions = convoy.getDimensions();
        // A missing draught becomes 0 on the copy.
        dimensions.setDraughtCm(nullToZero(dimensions.getDraughtCm()));
    }

    private static int nullToZero(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Returns null only for NOT_ALLOWED. Every other option, including null, returns the value
     * unchanged.
     */
    private static <T> T filter(T value, EPropertySheetOption propertySheetOption) {
        if (propertySheetOption == EPropertySheetOption.NOT_ALLOWED) {
            return null;
        } else {
            return value;
        }
    }

}
