package nl.raldarel.bics2.applic.io.bicsxml.file;

import nl.bics.xml.v22.BXMasterVoyageImpResult;

/**
 * Helper class to construct an implementation of {@link IBXResultFile} from a
 * result.
 */
public final class BXResultFileFactory {
	/**
	 * Private so the class is only used through its static factory method.
	 */
	private BXResultFileFactory() {
	}

	/**
	 * @param resultFile
	 *            the result of a BICS result
	 */
	public static IBXResultFile<BXMasterVoyageImpResult> getResultFile(BXMasterVoyageImpResult resultFile) {
		// Every result is wrapped as the version 2 implementation, whatever version it declares.
		return new BXResultFileV2(resultFile);
	}
}
