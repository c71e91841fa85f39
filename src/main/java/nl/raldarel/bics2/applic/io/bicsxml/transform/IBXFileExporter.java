package nl.raldarel.bics2.applic.io.bicsxml.transform;

import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlFile;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.file.EFileSelection;

/**
 * Turns a stored file into a BICS XML document of one format.
 *
 * @param <T> the JAXB type of the document's root
 */
public interface IBXFileExporter<T> {

    /**
     * The document of the file, holding the parts that the selections name.
     */
    BicsXmlFile<T> createXmlFile(CPBicsFile file, EFileSelection[] selections) throws BicsXmlException;
}
