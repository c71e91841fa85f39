package nl.raldarel.bics2.applic.io.bicsxml.transform;

import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlFile;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.file.EFileSelection;

/**
 * Turns a BICS XML document into a file to store; its hulls and addresses are stored as personal
 * data on the way.
 */
public interface IBXFileImporter {

    /**
     * @param existingFile
     *            the stored file that the document updates, null for a new file
     * @param selections
     *            the parts of the document to take over: persons, cargo or all
     */
    CPBicsFile importFile(BicsXmlFile<?> document, CPBicsFile existingFile, EFileSelection[] selections) throws BicsXmlException;
}
