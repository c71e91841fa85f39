package nl.raldarel.bics2.applic.io.bicsxml.file;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.bics.xml.v22.BXHull;
import nl.bics.xml.v22.BXMasterVoyage;
import nl.bics.xml.v22.BXMasterVoyageImpResult;
import nl.bics.xml.v22.ResultTextType;
import nl.raldarel.bics2.common.util.xml.JaxbUtil;
import nl.technolution.core.Log;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Factory and service class for reading and writing bics XML files.
 * TODO: check if there is a need for streaming XML handling (eg, use StAX -> streaming api for xml)
 */
public final class BicsXml {
	/**
	 * Used to decode the marshalled bytes, so it must match the marshaller's default UTF-8
	 * encoding.
	 */
	public static final Charset CHARSET = Charsets.UTF_8;

	private static final String RESULT_XSD_V2 = "/BicsImpRes20c.xsd";

	private static final Logger LOG = Log.getLogger();

	private BicsXml() {
		// util class
	}

	/**
	 * Loads a trip file from given reader and returns trip model
	 *
	 * @param reader
	 *            input char stream.
	 */
	public static BicsXmlFile<?> readImportFile(Reader reader) throws JAXBException {
		// The file is first parsed into a DOM so the Version element can pick the JAXB type and
		// schema before unmarshalling.
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		try {
			// no external entities or DTDs
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbfactory.setExpandEntityReferences(false);
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(reader));

			Node versionTag = getFirstElementByName(doc, "Version");
			if (versionTag == null) {
				throw new JAXBException("Missing version tag");
			}
			// Compared exactly, so surrounding whitespace in the Version text makes the version
			// unsupported.
			String version = versionTag.getTextContent();
			EBicsXmlFormat format = EBicsXmlFormat.fromVersion(version);
			if (format == null) {
				throw new JAXBException("unsupported trip import file version: " + version);
			}
			return unmarshall(doc, format);
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new JAXBException(e.getMessage(), e);
		}
	}

	/**
	 * The caller gets whatever type the format declares; T is not checked.
	 */
	@SuppressWarnings("unchecked")
	private static <T> BicsXmlFile<T> unmarshall(Document doc, EBicsXmlFormat format) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(format.getDeclaredType());
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

		// ignoring and capturing errors
		XmlErrorScanner errorScanner = new XmlErrorScanner();
		// The schema must be set before unmarshalling so validation errors reach the scanner.
		unmarshaller.setSchema(JaxbUtil.createXsdSchema(format.getXsdResource()));
		unmarshaller.setEventHandler(errorScanner);
		try {
			// unmarshall and create trip model
			T trip = (T) unmarshaller.unmarshal(doc.getDocumentElement());
			// Errors are gathered during unmarshalling and thrown together here, joined by
			// newlines.
			errorScanner.checkErrorFree();

			return new BicsXmlFile<>(format, getDossierID(doc), trip);
		} catch (UnmarshalException ex) {
			//still not sure if unmarshaller correctly reports XSD validation errors
			Throwable exception = MoreObjects.firstNonNull(ex.getLinkedException(), ex);
			throw new JAXBException("incorrect file format: " + exception.getMessage(), exception);
		}
	}

	private static BigInteger getDossierID(Document doc) {
		Node dossierID = getFirstElementByName(doc, "DossierID");
		if (dossierID == null) {
			return null;
		}
		// Text that is not a plain decimal integer, surrounding whitespace included, throws
		// NumberFormatException, not JAXBException.
		return new BigInteger(dossierID.getTextContent());
	}

	private static Node getFirstElementByName(Document doc, String name) {
		// Searches all descendants of the root in document order, so the first match may be nested
		// anywhere.
		NodeList nodes = doc.getDocumentElement().getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		return nodes.item(0);
	}


	/**
	 * Writes a trip file to the given writer.
	 *
	 * @param bxFile
	 *            bxFile
	 */
	public static void writeImportFile(Writer writer, BicsXmlFile<?> bxFile) throws JAXBException, IOException {
		// The file is fully marshalled and validated first, so nothing is written when validation
		// fails.
		writer.write(getFileAsString(bxFile));
		writer.flush();
	}

	/**
	 * Validates a trip file and returns it as XML text.
	 */
	public static String getFileAsString(BicsXmlFile<?> bxFile) throws JAXBException, IOException {
		XmlErrorScanner errorScanner = new XmlErrorScanner();
		JAXBContext jaxbContext = JAXBContext.newInstance(bxFile.getFormat().getDeclaredType());
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

		marshaller.setSchema(JaxbUtil.createXsdSchema(bxFile.getFormat().getXsdResource()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		marshaller.setEventHandler(errorScanner);

		// validate and write
		marshaller.marshal(bxFile.getRoot(), out);

		// Checked only after marshalling completes, so every error in the file is reported at
		// once.
		errorScanner.checkErrorFree();
		return out.toString(CHARSET.name());
	}

	/**
	 * Reads the result file.
	 * @param reader the reader reading the text
	 * @param format the format of the file
	 * @return the created file
	 * @throws JAXBException When not reading or not valid
	 */
	public static IBXResultFile<?> readResultFile(Reader reader, EBicsXmlFormat format) throws JAXBException {
		if (format == EBicsXmlFormat.V20) {
			return readResultFileV2(reader);
		}
		throw new IllegalArgumentException("The BICS XML format Type is not supported: " + format);
	}

	/**
	 * Reads the result file.
	 * @param reader the reader where the file can be read from
	 * @return the converted version 2 result.
	 * @throws JAXBException thrown when the reading of JAXB fails
	 */
	public static IBXResultFile<BXMasterVoyageImpResult> readResultFileV2(Reader reader) throws JAXBException {
		BXMasterVoyageImpResult result = readResultFile(reader);
		// Checked after schema validation; the version text must equal the V20 version exactly.
		if (!Objects.equals(result.getVersion(), EBicsXmlFormat.V20.getVersion())) {
			throw new JAXBException("unsupported trip result file version: " + result.getVersion());
		}
		return BXResultFileFactory.getResultFile(result);
	}

	private static BXMasterVoyageImpResult readResultFile(Reader reader) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(BXMasterVoyageImpResult.class);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

		// ignoring and capturing errors
		XmlErrorScanner errorScanner = new XmlErrorScanner();
		unmarshaller.setSchema(JaxbUtil.createXsdSchema(BXMasterVoyageImpResult.class.getResource(RESULT_XSD_V2)));
		unmarshaller.setEventHandler(errorScanner);
		BXMasterVoyageImpResult result = (BXMasterVoyageImpResult) unmarshaller.unmarshal(reader);
		errorScanner.checkErrorFree();

		return result;
	}

	private static void writeResultFile(Writer writer, BXMasterVoyageImpResult result) throws JAXBException, IOException {
		// Overwrites any version the caller set before the result is validated and written.
		result.setVersion(EBicsXmlFormat.V20.getVersion());
		writeResultFile(writer, result, BXMasterVoyageImpResult.class, RESULT_XSD_V2);
	}

	private static <T> void writeResultFile(Writer writer, T result, Class<T> clazz, String xsdLocation) throws JAXBException, IOException {
		JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
		Marshaller marshaller = jaxbContext.createMarshaller();
		XmlErrorScanner errorScanner = new XmlErrorScanner();

		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.setSchema(JaxbUtil.createXsdSchema(BXMasterVoyageImpResult.class.getResource(xsdLocation)));
		marshaller.setEventHandler(errorScanner);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		marshaller.marshal(result, out);

		errorScanner.checkErrorFree();
		writer.write(out.toString(CHARSET.name()));
		writer.flush();
	}

	private static String asText(BXMasterVoyageImpResult result) {
		StringWriter writer = new StringWriter();
		try {
			// A StringWriter does not throw IOException, so this catch should not be reached.
			return asText(result, writer);
		} catch (IOException e) {
			// a StringWriter does not throw IOException
			throw new AssertionError(e);
		}
	}

	private static String asText(BXMasterVoyageImpResult result, Writer writer) throws  IOException {
		try {
			// The result is written to the writer and returned as text, whatever kind of writer it is.
			StringWriter text = new StringWriter();
			writeResultFile(text, result);
			writer.write(text.toString());
			writer.flush();
			return text.toString();
		} catch (JAXBException e) {
			LOG.error("Failed to write result file", e);
			// On failure this fixed SYSERROR document is returned but not written to the writer.
			return "<MasterVoyageImpResult><Version>6.0</Version>" +
					"<Results><Error><ResultCode>SYSERROR</ResultCode></Error>" +
					"</Results></MasterVoyageImpResult>";
		}
	}

	/**
	 * Gathers all jax-b validation errors
	 */
	private static class XmlErrorScanner implements ValidationEventHandler {
		private final List<String> allErrors = new ArrayList<>();

		/**
		 * Check it all validation went ok.
		 */
		public void checkErrorFree() throws JAXBException {
			if (!allErrors.isEmpty()) {
				throw new JAXBException(Joiner.on("\n").join(allErrors));
			}
		}

		@Override
		public boolean handleEvent(ValidationEvent ve) {
			// Warnings are ignored; only errors and fatal errors are collected.
			if (ve.getSeverity() == ValidationEvent.FATAL_ERROR || ve.getSeverity() == ValidationEvent.ERROR) {
				ValidationEventLocator locator = ve.getLocator();
				// The locator may report -1 for a line or column it does not know.
				String message = "error at [line:" + locator.getLineNumber() + ", col:" + locator.getColumnNumber()
				+ "]: " + ve.getMessage();
				allErrors.add(message);
				LOG.warn("Detected {}", message);
			}
			// Returning true lets JAXB continue, so all errors are collected instead of stopping
			// at the first.
			return true;
		}
	}

	/**
	 * Writes an XML Ok response message.
	 *
	 * @param dossierId
	 *            the dossier Id
	 * @param bxTrip
	 *            the processed trip
	 * @return the message
	 */
	public static String createXmlOKResult(long dossierId, BicsXmlFile<?> bxTrip) {
		// Only V20 is supported; other formats throw IllegalArgumentException.
		if (bxTrip.getFormat() == EBicsXmlFormat.V20) {
			return createXmlOkResultV2(dossierId, bxTrip);
		}
		throw new IllegalArgumentException("The BICS XML format Type is not supported: " + bxTrip.getFormat());
	}

	private static String createXmlOkResultV2(long dossierId, BicsXmlFile<?> bxTrip) {
		BXMasterVoyageImpResult result = new BXMasterVoyageImpResult();
		BXMasterVoyageImpResult.Results results = new BXMasterVoyageImpResult.Results();

		result.setDossierId(BigInteger.valueOf(dossierId));

		results.setResultCode(EBXTripImpResultCode.OK.getXmlValue());
		result.setResults(results);

		tryAddingAdditionalInformation(bxTrip, result);

		return asText(result);
	}

	/**
	 * Write a XML Failed response message.
	 *
	 * @param code
	 *            the error code
	 * @param errorText
	 *            the error text
	 * @param bicsXmlFormat
	 *            the output format
	 * @param bxTrip
	 *            a BICS XML content
	 * @return the message
	 */
	public static String createXmlFailResult(EBXErrorCode code, String errorText, EBicsXmlFormat bicsXmlFormat, BicsXmlFile<?> bxTrip) {
		try {
			return createXmlFailResult(code, errorText, bicsXmlFormat, bxTrip, new StringWriter());
		} catch (IOException e) {
			// a StringWriter does not throw IOException
			throw new AssertionError(e);
		}
	}

	/**
	 * Write a XML Failed response message.
	 *
	 * @param code
	 *            the error code
	 * @param errorText
	 *            the error text
	 * @param bicsXmlFormat
	 *            the output format
	 * @param bxTrip
	 *            a BICS XML content
	 * @param output
	 *            the output
	 * @return the message
	 */
	public static String createXmlFailResult(EBXErrorCode code, String errorText, EBicsXmlFormat bicsXmlFormat, BicsXmlFile<?> bxTrip, Writer output) throws IOException {
		if (bicsXmlFormat == EBicsXmlFormat.V20) {
			return createXmlFailResultV2(code, errorText, output, bxTrip);
		}
		throw new IllegalArgumentException("The BICS XML format Type is not supported: " + bicsXmlFormat);
	}

	private static String createXmlFailResultV2(EBXErrorCode code, String errorText,
			Writer output, BicsXmlFile<?> bxTrip) throws IOException {
		BXMasterVoyageImpResult result = new BXMasterVoyageImpResult();
		BXMasterVoyageImpResult.Results results = new BXMasterVoyageImpResult.Results();
		ResultTextType error = new ResultTextType();

		error.setCode(code.getXmlValue());
		error.setErrorText(errorText);

		results.setResultCode(EBXTripImpResultCode.FAIL.getXmlValue());
		results.getError().add(error);
		result.setResults(results);

		tryAddingAdditionalInformation(bxTrip, result);

		return asText(result, output);
	}

	private static void tryAddingAdditionalInformation(BicsXmlFile<?> bxTrip, BXMasterVoyageImpResult result) {
		// bxTrip may be null, as when the file could not be read; then only the result code and
		// errors are written.
		if (bxTrip != null && bxTrip.getRoot() != null && bxTrip.getRoot() instanceof BXMasterVoyage) {
			BXMasterVoyage masterVoyage = (BXMasterVoyage) bxTrip.getRoot();
			tryAddingNamingVessel(result, masterVoyage);
			tryAddingOriginAndDestination(result, masterVoyage);
		}
	}

	private static void tryAddingOriginAndDestination(BXMasterVoyageImpResult result, BXMasterVoyage masterVoyage) {
		// Only the first voyage supplies the origin and destination; a null voyage or transport
		// leaves them unset.
		if (masterVoyage.getVoyages() != null &&
				masterVoyage.getVoyages().getVoyages() != null &&
				!masterVoyage.getVoyages().getVoyages().isEmpty()) {

			BXMasterVoyage.Voyages.Voyage voyage = masterVoyage.getVoyages().getVoyages().get(0);
			if (voyage != null && voyage.getTransport() != null) {
				result.setOrigin(voyage.getTransport().getOrigin());
				result.setDestination(voyage.getTransport().getDestination());
			}
		}
	}

	private static void tryAddingNamingVessel(BXMasterVoyageImpResult result, BXMasterVoyage masterVoyage) {
		if (masterVoyage.getHulls() != null && masterVoyage.getHulls().getHulls() != null) {
			BXHull hull = null;
			// Takes the first main hull, skipping null entries; without one no hull is written.
			for (BXHull nextHull : masterVoyage.getHulls().getHulls()) {
				if (nextHull != null && nextHull.isMainHull()) {
					hull = nextHull;
					break;
				}
			}
			if (hull != null) {
				BXMasterVoyageImpResult.Hull resultHull = new BXMasterVoyageImpResult.Hull();
				resultHull.setHullName(hull.getHullName());
				resultHull.setRegNrType(hull.getRegNrType());
				resultHull.setRegNumber(hull.getRegNumber());
				// The copied hull is always marked as the name-giving hull.
				resultHull.setNameGiving(true);
				result.setHull(resultHull);
			}
		}
	}
}
