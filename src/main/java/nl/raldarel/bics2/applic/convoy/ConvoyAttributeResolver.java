/*
 * Answers convoy questions from the vessel type configuration and reference data. getConvoyTypes
 * narrows the configured convoy entries to those whose push/tow flag matches the name-giving
 * vessel and whose tank flag matches whether any vessel in the convoy is a tanker. It then prefers
 * entries whose vessel count equals the convoy size and maps them to reference vessel types by
 * their UN Rec 28 code. An unknown name-giving type or no match falls back to all convoy types,
 * while maritime name-giving vessels take a separate fixed path. Dimension and long-formation
 * questions go to a new ConvoyDimensionsCalculator on each call.
 */
package nl.raldarel.bics2.applic.convoy;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.config.VesselTypeConfig;
import nl.raldarel.bics2.common.config.VesselTypeConfigEntry;
import nl.raldarel.bics2.common.convoy.ConvoyDimensions;
import nl.raldarel.bics2.common.convoy.ConvoyDimensionsCalculator;
import nl.raldarel.bics2.common.convoy.UnsupportedConvoyTypeException;
import nl.raldarel.bics2.common.entity.refdata.VesselType;
import nl.raldarel.bics2.common.util.Strings;
import nl.technolution.core.Log;

import org.slf4j.Logger;

public final class ConvoyAttributeResolver implements IConvoyAttributeResolver {

    private static final Logger LOG = Log.getLogger();
    private final IConfigQueryService configService;
    private final IReferenceQueryService referenceService;

    public ConvoyAttributeResolver(IConfigQueryService configService, IReferenceQueryService referenceQueryService) {
        this.configService = configService;
        this.referenceService = referenceQueryService;
    }

    @Override
    public ConvoyDimensions getConvoyDimensions(String convoyTypeCode, ConvoyDimensions nameGivingVesselDimensions, Collection<ConvoyDimensions> otherVesselDimensions, boolean isLongFormation) {
        // A fresh calculator per call, so no calculator state is kept between requests.
        ConvoyDimensionsCalculator calculator = new ConvoyDimensionsCalculator(configService);
        try {
            return calculator.computeConvoyDimensions(convoyTypeCode, nameGivingVesselDimensions, otherVesselDimensions, isLongFormation);
        } catch (UnsupportedConvoyTypeException e) {
            LOG.warn("Could not found vessel type configuration entry for convoy type type: {}", convoyTypeCode);
        }
        // An unsupported convoy type is logged and yields all-zero dimensions instead of an
        // exception, so callers must treat zeros as "unknown".
        return new ConvoyDimensions(0, 0, 0, 0);
    }

    @Override
    public Collection<VesselType> getConvoyTypes(String nameGivingVesselTypeId, Collection<String> otherVesselTypes) {
        // A null or blank id fails fast with IllegalArgumentException before any config lookup.
        Preconditions.checkArgument(!Strings.isNullOrBlank(nameGivingVesselTypeId), "nameGivingVesselTypeId cannot be empty");
        VesselTypeConfig vesselTypeCfg = configService.getGlobalConfig(VesselTypeConfig.class);

        final VesselTypeConfigEntry nameGivingCfgEntry = vesselTypeCfg.findConvoyConfigEntry(nameGivingVesselTypeId);
        if (nameGivingCfgEntry == null) {
            LOG.warn("Could not find vessel type configuration entry for vessel type id: {}", nameGivingVesselTypeId);
            // Without a config entry nothing can be narrowed, so every convoy type is offered.
            return this.referenceService.getAllConvoyTypes();
        }
        // Maritime name-giving vessels never reach the candidate filtering: they get exactly the
        // one type "1602" when isSleepbootZee holds, otherwise an empty list rather than the
        // all-types fallback.
        if (nameGivingCfgEntry.isMaritime()) {
            return isSleepbootZee(nameGivingVesselTypeId, otherVesselTypes)
                    ? Collections.singletonList(this.referenceService.findVesselTypeByUNRec28("1602"))
                    : Collections.emptyList();
        }
        // Other vessel ids without a config entry are dropped, so they cannot affect the tank
        // check below.
        final Collection<VesselTypeConfigEntry> attributesForVessels = getConfigEntriesForVessels(vesselTypeCfg, otherVesselTypes);
        // A candidate must pass both filters: the same push/tow flag as the name-giving vessel,
        // and a tank flag equal to whether any vessel is a tanker.
        Collection<VesselTypeConfigEntry> candidates = vesselTypeCfg.allConvoyAttributes().stream()
                .filter(Objects::nonNull)
                .filter(candidate -> candidateHasSamePushTowValueNameGivingShip(nameGivingCfgEntry, candidate))
                .filter(candidate -> candidateHasSameTankValueAsVessels(nameGivingCfgEntry, attributesForVessels, candidate))
                .collect(Collectors.toList());

        if (candidates.isEmpty()) {
            return this.referenceService.getAllConvoyTypes();
        }

        // The count match is only a preference: with 2 other vessels, entries with nrOfVessels 3
        // are kept, and if there are none, the earlier candidates stand.
        final Collection<VesselTypeConfigEntry> matchingNumberOfVessels = candidates.stream()
                .filter(candidate -> candidateMatchesNumberOfVessels(otherVesselTypes, candidate))
                .collect(Collectors.toList());
        if (!matchingNumberOfVessels.isEmpty()) {
            candidates = matchingNumberOfVessels;
        }
        return getVesselTypesForCandidates(candidates);
    }

    private boolean candidateMatchesNumberOfVessels(Collection<String> otherVesselTypes, VesselTypeConfigEntry candidate) {
        // The +1 counts the name-giving vessel itself.
        return candidate.getNrOfVessels() == otherVesselTypes.size() + 1;
    }

    private boolean candidateHasSameTankValueAsVessels(VesselTypeConfigEntry nameGivingCfgEntry, Collection<VesselTypeConfigEntry> attributesForVessels, VesselTypeConfigEntry candidate) {
        // The stream is rebuilt for each candidate because a Stream can be consumed only once; the
        // name-giving entry is included, so a tank name-giving vessel alone allows only tank
        // candidates.
        Stream<VesselTypeConfigEntry> vesselStream = Stream.concat(attributesForVessels.stream(), Stream.of(nameGivingCfgEntry));
        return isTankUsed(vesselStream) == candidate.isTank();
    }

    private boolean candidateHasSamePushTowValueNameGivingShip(final VesselTypeConfigEntry nameGivingCfgEntry, VesselTypeConfigEntry candidate) {
        return nameGivingCfgEntry.isPushTow() == candidate.isPushTow();
    }

    /**
     * One reference lookup per surviving candidate, keeping the candidates' order.
     */
    private Collection<VesselType> getVesselTypesForCandidates(Collection<VesselTypeConfigEntry> candidates) {
        return candidates.stream()
                .map(candidate -> this.referenceService.findVesselTypeByUNRec28(candidate.getVesselTypeId()))
                .collect(Collectors.toList());
    }

    private static boolean isTankUsed(Stream<VesselTypeConfigEntry> attributesForVessels) {
        return attributesForVessels.anyMatch(VesselTypeConfigEntry::isTank);
    }

    private static Collection<VesselTypeConfigEntry> getConfigEntriesForVessels(VesselTypeConfig convoyConfig, Collection<String> otherVesselTypeIds) {
        return otherVesselTypeIds.stream()
                .map(convoyConfig::findConvoyConfigEntry)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isLongFormationPossible(String convoyTypeCode) {

        return new ConvoyDimensionsCalculator(configService).isLongFormationPossible(convoyTypeCode);
    }

    /**
     * True only when the name-giving type is exactly "1601" and there is exactly one other vessel
     * whose type is in the fixed list below.
     */
    private static boolean isSleepbootZee(String nameGivingVesselTypeId, Collection<String> otherVesselTypes) {
        // If the name giving type is not 1601 then the sleepbootZee is not in the list
        if (!"1601".equals(nameGivingVesselTypeId)) {
            return false;
        }
        // If the list of other vessel types contains exactly one vessel type, it has to match the vessel type of the
        // tow boat for a sleepboot zee.
        if (otherVesselTypes.size() != 1) {
            return false;
        }
        String otherVesselType = otherVesselTypes.iterator().next();
        // Exact string comparison, so ids with surrounding spaces or other formatting do not
        // match.
        return List.of("1606", "1700", "1724", "1780", "1781", "1782").contains(otherVesselType);
    }
}
