/*
 * Converts a cone-calculation request from the API model into the calculation service's input,
 * asks the service to compute signalling in the request's language, and maps the service result
 * back into an API result. analyzeSignalling drives the flow: toConeCalcInput validates the
 * request and builds the hulls and cargo, the injected query service computes the signalling, and
 * createConeAnalyzeResult turns the returned hulls and cargo back into API objects with two
 * per-item helpers. Weights are in tonnes on the API side and whole kilograms on the service side.
 * A hull without a type stops the conversion with a validation error before the service is called,
 * and a calculation failure is logged and rethrown as a generic error.
 */
package nl.raldarel.bics2.applic.spa.cone;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import nl.raldarel.bics2.api.model.ConeAnalyzeResult;
import nl.raldarel.bics2.api.model.ConeCalcCargo;
import nl.raldarel.bics2.api.model.ConeCalcHull;
import nl.raldarel.bics2.api.model.ConeCalcInput;
import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.applic.spa.SpaGenericException;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;
import nl.raldarel.bics2.applic.spa.file.convert.SignallingMapper;
import nl.raldarel.bics2.applic.spa.util.SpaParser;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.access.conecalc.CCCargo;
import nl.raldarel.bics2.common.access.conecalc.CCHull;
import nl.raldarel.bics2.common.access.conecalc.CCInput;
import nl.raldarel.bics2.common.access.conecalc.CCResultInfo;
import nl.raldarel.bics2.common.access.conecalc.ConeCalculationException;
import nl.raldarel.bics2.common.access.conecalc.IConeCalcQueryService;
import nl.raldarel.bics2.common.access.reference.ContainerTypeLogic;
import nl.raldarel.bics2.common.access.reference.EUNRec28;
import nl.raldarel.bics2.common.conecalc.api.ICCCargo;
import nl.raldarel.bics2.common.conecalc.api.ICCHull;
import nl.technolution.core.Log;

import org.slf4j.Logger;

public final class SpaConeCalcController implements ISpaConeCalcController {

	private static final Logger LOG = Log.getLogger();

	private final IConeCalcQueryService ccService;

	/**
	 * The service is checked once here, so the later calls can use it without a null check.
	 */
	public SpaConeCalcController(IConeCalcQueryService ccService) {
		Preconditions.checkNotNull(ccService);
		this.ccService = ccService;
	}

	@Override
	public ConeAnalyzeResult analyzeSignalling(ConeCalcInput coneCalcInput) throws SpaGenericException, SpaValidationException {

		try {
			// The conversion runs as an argument before computeSignalling, and its
			// SpaValidationException is not caught here, so it reaches the caller unchanged; only
			// ConeCalculationException is converted below.
			CCResultInfo resultInfo = this.ccService.computeSignalling(this.toConeCalcInput(coneCalcInput), LanguageMapper.toEntity(coneCalcInput
					.getLanguage()));
			return this.createConeAnalyzeResult(resultInfo);
		} catch (ConeCalculationException e) {
			LOG.error("Error while analyzing signalling", e);
			// The caller only gets the error code, so the cause is kept in the log above.
			throw new SpaGenericException(EErrorMessage.CONE_CALCULATION);
		}
	}

	private CCInput toConeCalcInput(ConeCalcInput input) throws SpaValidationException {

		List<ICCHull> hullList = Lists.newArrayList();
		for (ConeCalcHull spaCCHull : input.getHulls()) {
			CCHull ccHull = new CCHull();
			ccHull.setDoubleWalled(spaCCHull.getDoubleWalled());
			ccHull.setHullNumber(spaCCHull.getHullNumber());
			// A null or empty hull type aborts the whole conversion, so nothing is sent to the
			// service.
			if (Strings.isNullOrEmpty(spaCCHull.getHullType())) {
				throw new SpaValidationException("No type for hull " + spaCCHull.getHullNumber(), EAMError.MISSING_HULL_TYPE);
			} else {
				ccHull.setHullType(EUNRec28.fromCode(spaCCHull.getHullType()));
			}
			// The seagoing flag belongs to the request as a whole, so every hull gets the same
			// value.
			ccHull.setMaritimeInlandWater(input.getSeagoing());
			hullList.add(ccHull);
		}

		List<ICCCargo> cargoList = Lists.newArrayList();
		for (ConeCalcCargo spaCCCargo : input.getCargo()) {
			CCCargo ccCargo = new CCCargo();
			ccCargo.setCargoNumber(spaCCCargo.getCargoNumber());
			ccCargo.setHullNumber(spaCCCargo.getHullNumber());
			ccCargo.setAdnCode(spaCCCargo.getAdnCode());
			// The converted weight is cut to a whole int by intValue, so a value of 1234.9 kg is
			// stored as 1234.
			ccCargo.setWeightKg(SpaParser.tonnesToKg(spaCCCargo.getWeightTn()).intValue());
			ccCargo.setContainerClassification(getContainerClassification(spaCCCargo.getContainerTypeCode()));
			ccCargo.setLimitedOrExceptedQuantity(spaCCCargo.getLimitedOrExceptedQuantity());
			cargoList.add(ccCargo);
		}

		CCInput ccInput = new CCInput();
		ccInput.setHulls(hullList);
		ccInput.setCargos(cargoList);

		return ccInput;
	}

	/**
	 * Reduces a container type code to one letter: "N" when there is no code, "T" for a tank
	 * container and "D" for any other code.
	 */
	private static String getContainerClassification(final String containerTypeCode) {
		if (Strings.isNullOrEmpty(containerTypeCode)) {
			return "N";
		}
		return ContainerTypeLogic.isTankContainer(containerTypeCode) ? "T" : "D";
	}

	private ConeAnalyzeResult createConeAnalyzeResult(CCResultInfo resultInfo) {
		List<ConeCalcHull> hulls = new ArrayList<ConeCalcHull>();
		for (ICCHull hull : resultInfo.getHulls()) {
			hulls.add(this.createConeCalcHull(hull));
		}

		List<ConeCalcCargo> cargos = new ArrayList<ConeCalcCargo>();
		for (ICCCargo cargo : resultInfo.getCargos()) {
			cargos.add(this.createConeCalcCargo(cargo));
		}

		// The reason text from the service is passed through unchanged.
		return new ConeAnalyzeResult()
				.signalling(SignallingMapper.toSpa(resultInfo.getResult().getSignalling()))
				.hulls(hulls)
				.cargo(cargos)
				.reason(resultInfo.getReason());
	}

	/**
	 * The hull type enum goes back to the API as its code string.
	 */
	private ConeCalcHull createConeCalcHull(ICCHull hull) {
		return new ConeCalcHull()
				.doubleWalled(hull.getDoubleWalled())
				.hullNumber(hull.getHullNumber())
				.hullType(hull.getHullType().getCode());
	}

	/**
	 * containerTypeCode receives the one-letter classification and not the code from the request,
	 * so the result holds "N", "T" or "D" there.
	 */
	private ConeCalcCargo createConeCalcCargo(ICCCargo cargo) {
		return new ConeCalcCargo()
				.cargoNumber(cargo.getCargoNumber())
				.hullNumber(cargo.getHullNumber())
				.adnCode(cargo.getAdnCode())
				.weightTn(SpaParser.kgToTonnes(cargo.getWeightKg()))
				.containerTypeCode(cargo.getContainerClassification())
				.limitedOrExceptedQuantity(cargo.getLimitedOrExceptedQuantity());
	}

}
