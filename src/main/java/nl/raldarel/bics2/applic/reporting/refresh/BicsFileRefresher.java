/*
 * Walks every reference field of a file and swaps each one for the current entity with the same
 * domain key. The walk covers the first reporting point of each reporting unit, the convoy type,
 * the waypoint locations, the loading and discharge locations of each consignment, and the
 * dangerous good, non-dangerous good and packing type of each good item. All lookups write into
 * one shared list of misses. The returned result reads that list only when it is run.
 */
package nl.raldarel.bics2.applic.reporting.refresh;

import java.util.ArrayList;
import java.util.List;

import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.reference.ReferenceDataRefresher;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;
import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.refdata.ReferenceEntity;
import nl.technolution.core.UnsafeCast;

import org.hibernate.Hibernate;

/**
 * Replaces each reference entity of a file by the newest one with its domain key. An entity that
 * the reference data no longer holds, or holds as erased, is kept and makes the result invalid.
 */
public final class BicsFileRefresher extends ReferenceDataRefresher implements IBicsFileRefresher {

    /**
     * Looks up the current reference entity for an entity class and a domain key.
     */
    private final IDomainEntityResolver domainEntityResolver;

    public BicsFileRefresher(IDomainEntityResolver domainEntityResolver) {
        this.domainEntityResolver = domainEntityResolver;
    }

    @Override
    public IRefreshResult refresh(CPBicsFile file) {
        // Shared by every lookup below, filled in walk order, so reporting units come first and
        // good items last.
        List<ReferenceEntity> missing = new ArrayList<>();
        CPCargoVoyage cargoVoyage = file.getCPCargoVoyage();

        for (ReportingUnitEntity reportingUnit : file.getReportingUnits()) {
            reportingUnit.setFirstReportingPoint(refresh(reportingUnit.getFirstReportingPoint(), missing));
        }
        // A voyage without a convoy skips the convoy type.
        if (cargoVoyage.getCPConvoy() != null) {
            Convoy convoy = cargoVoyage.getCPConvoy().entity();
            convoy.setType(refresh(convoy.getType(), missing));
        }
        for (Waypoint waypoint : cargoVoyage.getWaypoints()) {
            waypoint.setLocation(refresh(waypoint.getLocation(), missing));
        }
        for (CPConsignment cpConsignment : cargoVoyage.getConsignments()) {
            Consignment consignment = cpConsignment.entity();
            consignment.setLoadingLocation(refresh(consignment.getLoadingLocation(), missing));
            consignment.setDischargeLocation(refresh(consignment.getDischargeLocation(), missing));
            for (GoodItem goodItem : cpConsignment.getGoodItems()) {
                goodItem.setDangerousGood(refresh(goodItem.getDangerousGood(), missing));
                goodItem.setNonDangerousGood(refresh(goodItem.getNonDangerousGood(), missing));
                goodItem.setPackingType(refresh(goodItem.getPackingType(), missing));
            }
        }

        // The setters have already run by the time this result is checked, so found entities are
        // replaced even when another one is missing.
        return () -> {
            if (!missing.isEmpty()) {
                // Only the first miss is named, although all of them are collected; a file with
                // three missing locations reports the first waypoint's key.
                throw new ValidationException(EAMError.REFERENCE_DATA_NOT_FOUND, missing.get(0).getDomainKey());
            }
        };
    }

    private <R extends ReferenceEntity> R refresh(R entity, List<ReferenceEntity> missing) {
        // An empty field, such as a good item without a dangerous good, stays empty and is not
        // counted as missing.
        if (entity == null) {
            return null;
        }
        // The class of a lazy loaded entity is its proxy's, so the entity class is asked from Hibernate.
        Class<R> type = UnsafeCast.cast(Hibernate.getClass(entity));
        R newest = domainEntityResolver.findReferenceEntityByDomainKey(type, entity.getDomainKey());
        // Example: a packing type whose key now resolves to an erased entity is added to the list
        // and returned unchanged, so its setter writes back the same value.
        if (newest == null || newest.isErased()) {
            missing.add(entity);
            return entity;
        }
        return newest;
    }
}
