package nl.raldarel.bics2.common.access.conecalc;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import nl.raldarel.bics2.common.access.reference.EVesselType;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.conecalc.api.ICCCargo;
import nl.raldarel.bics2.common.conecalc.api.ICCHull;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.DangerousGoodMatch;
import nl.raldarel.bics2.common.entity.voyage.ESignalling;

/**
 * Signalling from the ADN entries of the reference data: each dangerous cargo that is not a limited or
 * excepted quantity needs the cones of its good's entry for the kind of its hull; the highest count wins.
 */
public final class ConeCalcQueryService implements IConeCalcQueryService {

    /** Per language: the reason without cones, and the reason naming the cargo that decides. */
    private static final ImmutableMap<ELanguage, String[]> REASONS = ImmutableMap.of(
            ELanguage.NL, new String[] { "Geen gevaarlijke stoffen waarvoor kegels nodig zijn.",
                "Lading %d (ADN %s, %s) vraagt %d kegel(s)." },
            ELanguage.EN, new String[] { "No dangerous goods that require cones.",
                "Cargo %d (ADN %s, %s) requires %d cone(s)." },
            ELanguage.FR, new String[] { "Aucune marchandise dangereuse exigeant des cônes.",
                "Cargaison %d (ADN %s, %s) exige %d cône(s)." },
            ELanguage.DE, new String[] { "Keine gefährlichen Güter, die Kegel erfordern.",
                "Ladung %d (ADN %s, %s) erfordert %d Kegel." });

    private final IReferenceQueryService referenceQueryService;

    @Inject
    public ConeCalcQueryService(IReferenceQueryService referenceQueryService) {
        this.referenceQueryService = referenceQueryService;
    }

    @Override
    public CCResultInfo computeSignalling(CCInput input, ELanguage language) throws ConeCalculationException {
        Map<Integer, ICCHull> hulls = input.getHulls().stream()
                .collect(Collectors.toMap(ICCHull::getHullNumber, Function.identity()));
        String[] reasons = REASONS.get(language);
        int cones = 0;
        String reason = reasons[0];
        for (ICCCargo cargo : input.getCargos()) {
            if (Strings.isNullOrEmpty(cargo.getAdnCode()) || Boolean.TRUE.equals(cargo.getLimitedOrExceptedQuantity())) {
                continue;
            }
            ICCHull hull = hulls.get(cargo.getHullNumber());
            if (hull == null || hull.getHullType() == null) {
                throw new ConeCalculationException("No known hull type for cargo " + cargo.getCargoNumber());
            }
            DangerousGood good = findGood(cargo.getAdnCode(), hull.getHullType().getVesselType());
            if (good.getNumberOfCones() > cones) {
                cones = good.getNumberOfCones();
                reason = String.format(reasons[1], cargo.getCargoNumber(), good.getAdnrCode(), good.getName(language), cones);
            }
        }
        return new CCResultInfo(input.getHulls(), input.getCargos(), new CCResult(ESignalling.values()[cones]), reason);
    }

    /**
     * The good of the ADN code, or the entry of the same substance for the hull's kind of vessel when the
     * code's own entry is for another kind and the reference data has one.
     */
    private DangerousGood findGood(String adnCode, EVesselType vesselType) throws ConeCalculationException {
        DangerousGood good = referenceQueryService.findByDomainKey(DangerousGood.class, adnCode);
        if (good == null) {
            throw new ConeCalculationException("Unknown ADN code " + adnCode);
        }
        if (good.isApplicableFor(vesselType)) {
            return good;
        }
        return referenceQueryService.findDangerousGoodMatch(
                new DangerousGoodMatch(good.getUnNumber(), good.getHazardClass(), good.getPackingGroup()))
                .stream().filter(match -> match.isApplicableFor(vesselType)).findFirst().orElse(good);
    }
}
