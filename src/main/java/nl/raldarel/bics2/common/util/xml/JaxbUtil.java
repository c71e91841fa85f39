/*
 * Builds a W3C XML Schema from an XSD URL for JAXB validation and reports a broken schema as a
 * JAXBException.
 */
package nl.raldarel.bics2.common.util.xml;

import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * JAXB helpers.
 */
public final class JaxbUtil {

    private JaxbUtil() {
    }

    public static Schema createXsdSchema(URL xsd) throws JAXBException {
        try {
            return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
        } catch (SAXException e) {
            // Wrapping the SAXException gives callers one checked exception type for their JAXB
            // work and keeps the cause.
            throw new JAXBException("invalid schema " + xsd, e);
        }
    }
}
