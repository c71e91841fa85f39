/*
 * Maps the version text of a BICS import file to the JAXB root class and classpath XSD used to
 * unmarshal and validate it; only one format, V20, is declared.
 */
package nl.raldarel.bics2.applic.io.bicsxml.file;

import java.net.URL;

import nl.bics.xml.v22.BXMasterVoyage;

public enum EBicsXmlFormat {
	V20("6.00", BXMasterVoyage.class, "/BicsImp22.xsd");
	private final String version;
	private final Class<?> declaredType;
	private final String xsdResourceName;

	EBicsXmlFormat(String version, Class<?> declaredType, String xsdResourceName) {
		this.version = version;
		this.declaredType = declaredType;
		this.xsdResourceName = xsdResourceName;
	}

	public String getVersion() {
		return version;
	}

	public Class<?> getDeclaredType() {
		return declaredType;
	}

	/**
	 * The leading slash makes Class.getResource look from the classpath root, and it returns null
	 * when the XSD is absent.
	 */
	public URL getXsdResource() {
		return declaredType.getResource(xsdResourceName);
	}

	/**
	 * Exact, case-sensitive match, so "6.0" finds nothing; an unknown or null version yields null.
	 */
	public static EBicsXmlFormat fromVersion(String version) {
		for (EBicsXmlFormat format : values()) {
			if (format.getVersion().equals(version)) {
				return format;
			}
		}
		return null;
	}

}
