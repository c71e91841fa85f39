package nl.raldarel.bics2.applic.io.bicsxml.file;

import java.math.BigInteger;

/**
 * A BICS XML voyage document: its format, the dossier id it names and its JAXB root.
 *
 * @param <T> the JAXB type of the root
 */
public final class BicsXmlFile<T> {
    private final EBicsXmlFormat format;
    private final BigInteger dossierId;
    private final T root;

    public BicsXmlFile(EBicsXmlFormat format, BigInteger dossierId, T root) {
        this.format = format;
        this.dossierId = dossierId;
        this.root = root;
    }

    public EBicsXmlFormat getFormat() {
        return format;
    }

    public BigInteger getDossierId() {
        return dossierId;
    }

    public T getRoot() {
        return root;
    }
}
