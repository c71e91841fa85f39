package nl.raldarel.bics2.applic.config;

/**
 * The property sheet of one provider: how it treats the optional fields of a voyage.
 */
public final class GlobalPropertySheetEntry {

    private EPropertySheetOption invoiceAddress = EPropertySheetOption.OPTIONAL;

    public EPropertySheetOption getInvoiceAddress() {
        return invoiceAddress;
    }
}
