package nl.raldarel.bics2.applic.io.bicsxml.file;

import java.math.BigInteger;

import nl.bics.xml.v22.BXMasterVoyageImpResult;

/**
 * {@link IBXResultFile} wrapping a BICS XML version 2 result.
 */
final class BXResultFileV2 implements IBXResultFile<BXMasterVoyageImpResult> {
	private final BXMasterVoyageImpResult result;

	/**
	 * @param result
	 *            the result of a BICS result
	 */
	BXResultFileV2(BXMasterVoyageImpResult result) {
		this.result = result;
	}

	@Override
	public String getResultCode() {
		// Requires the result to have its Results element set.
		return result.getResults().getResultCode();
	}

	@Override
	public Integer getDossierId() {
		BigInteger dossierId = result.getDossierId();
		// A missing dossier id gives null; values outside int range keep only their low 32 bits.
		return dossierId == null ? null : dossierId.intValue();
	}

	@Override
	public BXMasterVoyageImpResult getResult() {
		return result;
	}
}
