package nl.raldarel.bics2.applic.io.bicsxml.file;

/**
 * A result document of a BICS XML import.
 *
 * @param <T> the JAXB type of the result
 */
public interface IBXResultFile<T> {

    String getResultCode();

    Integer getDossierId();

    T getResult();
}
