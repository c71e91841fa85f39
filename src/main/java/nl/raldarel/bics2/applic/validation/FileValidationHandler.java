package nl.raldarel.bics2.applic.validation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.config.GlobalPropertySheetConfig;
import nl.raldarel.bics2.applic.config.GlobalPropertySheetEntry;
import nl.raldarel.bics2.applic.config.VesselTonnageConfig;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.ContainerTypeLogic;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;
import nl.raldarel.bics2.common.entity.compound.CompoundHelper;
import nl.raldarel.bics2.common.entity.compound.validator.ICargoVoyageValidator;
import nl.raldarel.bics2.common.entity.file.Container;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.refdata.Provider;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.voyage.ESignalling;

/**
 * Provides a general means of validating AM/PM/etc. files.
 * 
 */
public final class FileValidationHandler {

    private final IDomainEntityResolver domainEntityResolver;
    private final IConfigQueryService configDataService;

    /**
     * Creates a {@link FileValidationHandler}.
     * 
     * @param domainEntityResolver
     *            The {@link IDomainEntityResolver} to resolve entities.
     * @param configDataService
     *            The {@link IConfigQueryService}, based on cache.
     */
    public FileValidationHandler(IDomainEntityResolver domainEntityResolver, IConfigQueryService configDataService) {
        this.domainEntityResolver = domainEntityResolver;
        this.configDataService = configDataService;
    }

    /**
     * Validates the passed compound CPCargoVoyage.
     * 
     * @param cpCargoVoyage
     *            The {@link CPCargoVoyage} to validate.
     * @param softValidation
     *            Whether the waypoint and consignment times are validated as well.
     * @throws ValidationException
     *             When validation fails.
     */
    public void validate(CPCargoVoyage cpCargoVoyage, boolean softValidation) throws ValidationException {
        // Runs in a fixed order: structure, tonnage per hull, provider, then property sheet. The
        // first ValidationException stops the rest.
        validateCargoVoyage(cpCargoVoyage, softValidation);
        validateVesselTonnage(cpCargoVoyage);

        // The returned provider is not used. The call is only made for its checks: a provider must
        // exist and must support the message type.
        getValidatedProvider(cpCargoVoyage.entity());
        // The property sheet entry is chosen by the provider of the first reporting point.
        final ReportingPoint reportingPoint = cpCargoVoyage.entity().getFirstReportingPoint();

        GlobalPropertySheetConfig globalConfig = configDataService
            .getGlobalConfig(GlobalPropertySheetConfig.class);
        PropertySheetValidator.validate(cpCargoVoyage, globalConfig.getEntry(reportingPoint.getProviderId()));
    }

    private static void validateCargoVoyage(CPCargoVoyage cpCargoVoyage, boolean softValidation)
        throws ValidationException {
        final ICargoVoyageValidator validator = CompoundHelper.createCargoVoyageValidator(cpCargoVoyage);
        // Runs before all other checks, and its failure skips them.
        validator.validateMinimalDataPresent();
        if (softValidation) {
            // Time checks are added only when softValidation is true.
            validateTimes(cpCargoVoyage, validator);
        }
        validator.validatePassagePoints();
        validator.validateVoyageDetails();
        validator.validateVesselCargo();

        validator.validateConvoyDimensions();
        validator.validateSignalling();

        // Consignments are checked one by one after the voyage-level checks. The first invalid one
        // stops the loop.
        for (CPConsignment consignment : cpCargoVoyage.getConsignments()) {
            validator.validate(consignment);
        }
    }

    /**
     * Perform "hard" validations for reporting a Cargo Voyage: signalling must be set when dangerous goods are carried
     * and container data must be consistent.
     *
     * @param cpCargoVoyage
     *            The Cargo Voyage that will be reported.
     * @throws ValidationException
     *             When validation for reporting fails.
     */
    public static void validateForReporting(CPCargoVoyage cpCargoVoyage) throws ValidationException {
        // Static and independent of config. Signalling is checked before containers.
        validateSignalling(cpCargoVoyage);
        validateContainers(cpCargoVoyage);
    }

    private static void validateTimes(CPCargoVoyage cargoVoyage, final ICargoVoyageValidator validator)
            throws ValidationException {
        // Both failure paths raise the same error, so a waypoint mismatch and a consignment
        // mismatch look alike to the caller. The first mismatching consignment stops the loop.
        if (validator.validateWaypointTimes()) {
            for (CPConsignment consignment : cargoVoyage.getConsignments()) {
                if (!validator.validateTimes(consignment)) {
                    throw new ValidationException(EAMError.WAYPOINT_OR_CONSIGNMENT_TIME_MISMATCH);
                }
            }
        } else {
            throw new ValidationException(EAMError.WAYPOINT_OR_CONSIGNMENT_TIME_MISMATCH);
        }
    }

    /**
     * Determines the {@link Provider} of the given reporting unit. Checks if the Provider supports the
     * message type of the given reporting unit.
     *
     * @param reportingUnit
     *            The reporting unit.
     * @return The non-null, non-empty {@link Provider}.
     * @throws ValidationException
     *             When the Provider is empty or does not support the association message type.
     */
    public Provider getValidatedProvider(final ReportingUnitEntity reportingUnit) throws ValidationException {
        final ReportingPoint reportingPoint = AMValidator.getValidatedReportingPoint(reportingUnit);
        final Provider provider = AMValidator.checkPresent(
            domainEntityResolver.findReferenceEntityByDomainKey(Provider.class, reportingPoint.getProviderId()),
            EAMError.REPORTING_UNIT_NO_PROVIDER_FOUND);

        // The check uses the reporting unit's own message type, not a fixed one.
        if (!provider.supportsMessageType(reportingUnit.getMessageType())) {
            throw new ValidationException(EAMError.PROVIDER_MESSAGE_NOT_SUPPORTED);
        }

        return provider;
    }

    /**
     * Validates the summed Good Items tonnage per Hull of the given Cargo Voyage. Fails when the tonnage exceeds the
     * Hull's cargo capacity.
     * 
     * Also already checks here if the hull exists.
     * 
     * @param cpCargoVoyage
     *            The {@link CPCargoVoyage} to validate.
     * @throws ValidationException
     *             When the tonnage of a Hull exceeds its cargo capacity.
     */
    void validateVesselTonnage(CPCargoVoyage cpCargoVoyage) throws ValidationException {
        // Keyed by hull domain key, and the values are summed gross weights in kg. Example: items
        // of 3000 kg and 4500 kg on one hull give 7500.
        Map<String, Long> hullTonnage = new HashMap<>();
        for (CPConsignment consignment : cpCargoVoyage.getConsignments()) {
            for (GoodItem goodItem : consignment.getGoodItems()) {
                // Add good item to total tonnage for hull.
                String hullKey = goodItem.getHull().getDomainKey();
                long tonnage = FileValidationHandler.nullToZero(hullTonnage.get(hullKey));
                tonnage += goodItem.getGrossWeightKg();
                hullTonnage.put(hullKey, tonnage);
            }
        }
        VesselTonnageConfig vesselTonnageConfig = configDataService
            .getGlobalConfig(VesselTonnageConfig.class);

        // Only hulls that carry at least one good item are looked up. An unknown key fails with
        // HULL_NOT_FOUND carrying that key.
        for (Map.Entry<String, Long> entry : hullTonnage.entrySet()) {
            Hull hull = AMValidator.checkPresent(
                domainEntityResolver.findPersonalEntityByDomainKey(Hull.class, entry.getKey()),
                EAMError.HULL_NOT_FOUND, entry.getKey());
            // When Cargo Capacity is filled for the hull we need to check consignment tonnage
            // against it.
            if (hull.getCargoCapacityKg() != null && vesselTonnageConfig.getCargoThreshold(hull.getCargoCapacityKg())
                < entry.getValue()) {
                // Reached only when the hull has a cargo capacity and the sum is strictly above
                // the configured threshold for it. A sum equal to the threshold passes.
                throw new ValidationException(EAMError.TONNAGE_EXCEEDS_CARGO_CAPACITY, hull.getName());
            }
        }
    }

    private static long nullToZero(Long value) {
        return value == null ? 0 : value;
    }

    /**
     * Fails only when signalling is unset and at least one good item is dangerous. Any set
     * signalling passes.
     */
    private static void validateSignalling(CPCargoVoyage cpCargoVoyage) throws ValidationException {
        final ESignalling signalling = cpCargoVoyage.entity().getSignalling();

        if (signalling == null) {
            final boolean hasDangerousGoods = cpCargoVoyage.getConsignments().stream()
                .flatMap(c -> c.getGoodItems().stream()).anyMatch(g -> g.isDangerousGood());

            if (hasDangerousGoods) {
                throw new ValidationException(EAMError.CARGO_VOYAGE_NO_SIGNALLING_SET);
            }
        }
    }

    private static void validateContainers(CPCargoVoyage cpCargoVoyage) throws ValidationException {
        // ListMultimap keeps duplicates and insertion order, so get(0) is the first item met
        // across consignments.
        final ListMultimap<String, GoodItem> goodsPerContainer = ArrayListMultimap.create();
        final ListMultimap<String, GoodItem> goodsPerStowageLocation = ArrayListMultimap.create();

        // Create mapping of container number to good items
        for (CPConsignment consignment : cpCargoVoyage.getConsignments()) {
            for (GoodItem good : consignment.getGoodItems()) {
                final Container container = good.getContainer();

                // Good items without a container take part in neither container check.
                if (container != null) {
                    goodsPerContainer.put(container.getNumber(), good);
                    goodsPerStowageLocation.put(container.getStowageLocation(), good);
                }
            }
        }

        // For each container number, validate whether data is consistent
        for (final String containerNumber : goodsPerContainer.keySet()) {
            final List<GoodItem> goods = goodsPerContainer.get(containerNumber);

            // A container number with a single item has nothing to compare against.
            if (goods.size() > 1) {
                validateSameContainer(goods);
            }
        }

        // For each stowage location, validate whether it is unique
        for (final String stowageLocation : goodsPerStowageLocation.keySet()) {
            final List<GoodItem> goods = goodsPerStowageLocation.get(stowageLocation);

            if (goods.size() > 1) {
                validateUniqueStowageLocation(goods);
            }
        }
    }

    /**
     * Checks whether goods have been stowed more than once on the same stowage location.
     *
     * @param goods
     *            The good items.
     * @throws ValidationException
     *             Thrown when containers have been stowed more than once on the same stowage location.
     */
    private static void validateUniqueStowageLocation(final List<GoodItem> goods) throws ValidationException {
        // Groups one stowage location's items by hull. The same location on different hulls is
        // allowed.
        final Multimap<String, GoodItem> goodsPerHull = HashMultimap.create();

        // Stowing cargo in the same position for the same vessel twice is not allowed
        // Collect cargo objects that have been stowed in a certain position per vessel
        for (final GoodItem good : goods) {
            goodsPerHull.put(good.getHull().getDomainKey(), good);
        }

        for (final String hullDomainKey : goodsPerHull.keySet()) {
            // Containers smaller than 20 ft are left out, so several of them may share a location.
            // Repeats of one number count once, because several items may sit in one container.
            final long numContainerNumbers = goodsPerHull.get(hullDomainKey).stream()
                .filter(g -> !ContainerTypeLogic.isSmallerThan20Ft(g.getContainer().getType().getContId()))
                .map(g -> g.getContainer().getNumber()).distinct().count();

            if (numContainerNumbers > 1L) {
                // The error reports the location taken from the first item of the group.
                throw new ValidationException(EAMError.CARGO_VOYAGE_DUPLICATE_STOWAGE_LOCATION,
                    goods.get(0).getContainer().getStowageLocation());
            }
        }
    }

    /**
     * Checks whether the goods data is consistent. They should be stowed on the same vessel, same position, and the same
     * container.
     *
     * @param goods
     *            The good items.
     * @throws ValidationException
     *             Thrown when data is inconsistent.
     */
    private static void validateSameContainer(final List<GoodItem> goods) throws ValidationException {
        // The first item is the reference. The others must match it on hull key, container type
        // key and stowage location. The number already matches by grouping.
        final Hull hull = goods.get(0).getHull();
        final Container container = goods.get(0).getContainer();

        for (final GoodItem good : goods) {
            final Container otherContainer = good.getContainer();

            if (!good.getHull().getDomainKey().equals(hull.getDomainKey())
                || !otherContainer.getType().getDomainKey().equals(container.getType().getDomainKey())
                || !otherContainer.getStowageLocation().equals(container.getStowageLocation())) {
                throw new ValidationException(EAMError.CARGO_VOYAGE_INVALID_CONTAINERS,
                    goods.get(0).getContainer().getNumber());
            }
        }
    }

    /**
     * Filters the various items in a complete cargo voyage according to the property sheet configuration.
     * 
     * @param cpCargoVoyage
     *            The Cargo Voyage to filter.
     * @return The filtered cargo voyage.
     * @throws ValidationException
     *             When the cargo voyage has no reporting point set.
     */
    public CPCargoVoyage filterPropertySheetItems(CPCargoVoyage cpCargoVoyage) throws ValidationException {
        // Uses the first cargo reporting point, while validate uses the entity's first reporting
        // point.
        final ReportingPoint reportingPoint = AMValidator.checkPresent(cpCargoVoyage.getFirstCargoReportingPoint(),
            EAMError.REPORTING_UNIT_NO_REPORTING_POINT_SET);

        GlobalPropertySheetEntry entry = configDataService.getGlobalConfig(GlobalPropertySheetConfig.class)
            .getEntry(reportingPoint.getProviderId());
        // Returns a filtered copy. The passed voyage is left unchanged.
        return PropertySheetFilter.filter(cpCargoVoyage, entry);
    }

}
