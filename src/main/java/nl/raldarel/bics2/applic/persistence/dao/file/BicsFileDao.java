package nl.raldarel.bics2.applic.persistence.dao.file;

import java.util.Collection;
import java.util.List;

import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;
import org.joda.time.DateTime;

/**
 * <p>
 * Data access object for {@link BicsFile} entity
 * </p>
 */
public final class BicsFileDao extends AbstractDao<BicsFile> {

    /**
     * @param dataTx
     *            tx
     */
    public BicsFileDao(final IDataTx dataTx) {
        super(dataTx, BicsFile.class);
    }

    @Override
    public void save(final BicsFile entity) {
        // Update lastModified date before saving
        final DateTime now = DateTime.now();
        // This always overwrites createdOn, even on an entity that already has one. Both
        // timestamps share one instant, so after a save createdOn equals lastModification.
        entity.setCreatedOn(now);
        entity.setLastModification(now);
        super.save(entity);
    }

    @Override
    public void saveOrUpdate(final BicsFile entity) {
        // Update lastModified date before saving
        final DateTime now = DateTime.now();
        // createdOn is set only for an unsaved entity (primary key 0) that has no creation date
        // yet. An existing row keeps its original creation time.
        if (entity.getPrimaryKey() == 0 && entity.getCreatedOn() == null) {
            entity.setCreatedOn(now);
        }
        // lastModification is refreshed on every call, both for inserts and for updates.
        entity.setLastModification(now);
        super.saveOrUpdate(entity);
    }

    /**
     * Retrieves a list of {@link BicsFile} with one of the filter's operational statuses (all statuses when none are given),
     * filtered by the given parameters
     * @param filter Filter parameters
     * @return List of {@link BicsFile} matching the filter criteria
     */
    @NamedQuery(query = "select distinct cv.file from CargoVoyage cv where"
                + " ( (cv.operationalStatus.value in (:statuses)) or"
                + "    exists(from PersonExtension p where p.voyage = cv and"
                + "        p.operationalStatus.value in (:statuses)) )"
                + " and (:hullDomainKey is null or (exists(from Vessel v where v.hull.domainKey = :hullDomainKey and cv.convoy = v.convoy)))"
                + " and (:srsCode is null or (exists(from Waypoint wp where wp.file = cv.file and"
                + "        wp.location.srsCode = :srsCode)))"
                + " and (:usrname is null or cv.file.user = :usrname)"
                + " and (cast(:startDateTime as timestamp) is null or ((select MAX(wp.eta) from Waypoint wp where wp.file = cv.file)"
                + "        >= :startDateTime))"
                + " and (cast(:endDateTime as timestamp) is null or ((select MIN(wp.etd) from Waypoint wp where wp.file = cv.file)"
                + "        <= :endDateTime))"
                + " and (:goodId is null or (exists(from GoodItem gi left join gi.nonDangerousGood ndg left join"
                + "        gi.dangerousGood dg where gi.consignment.file = cv.file and"
                + "        (ndg.hsCode = :goodId or dg.adnrCode = :goodId))))")
    public List<BicsFile> getFilteredVoyages(final VoyageFilter filter) {
        // Create query
        final Query<BicsFile> query = getNamedQuery(BicsFile.class);
        // Each clause in the query is written as ":x is null or ...", so a null filter field
        // switches that clause off instead of matching nothing.
        query.setParameter("hullDomainKey", filter.getHullDomainKey());
        query.setParameter("srsCode", filter.getLocationSrsCode());
        query.setParameter("usrname", filter.getUsername());
        // The date range is an overlap test. The file's latest waypoint eta must be at or after
        // the start, and its earliest etd at or before the end. The casts give the parameter a
        // timestamp type when it is tested for null.
        query.setParameter("startDateTime", filter.getStartDateTime());
        query.setParameter("endDateTime", filter.getEndDateTime());
        query.setParameter("goodId", filter.getGoodIdCode());
        // The status list is never empty: null or empty becomes every enum value. A voyage matches
        // when its own status is in the list, or when any of its person extensions has a status in
        // the list.
        query.setParameterList("statuses", createOperationalStatusListForFilter(filter.getOperationalStatuses()));
        // Distinct makes a file appear once, even when several CargoVoyage rows or extension
        // matches lead to it.
        return list(query);
    }

    /**
     * Creates a list of operational statusses to filter the voyage data on.
     * @param statusses Status list to use in filter. This value may be <em>null</em>
     * @return List with possible statusses to filter the voyage data with
     */
    private static Collection<EOperationalStatus> createOperationalStatusListForFilter(
            final Collection<EOperationalStatus> statusses) {

        // Return all statusses when the given status list is null or empty
        if (statusses == null || statusses.isEmpty()) {
            // An empty filter thus becomes every EOperationalStatus value. The status clause then
            // keeps any voyage whose own status or extension status holds an enum value.
            return List.of(EOperationalStatus.values());
        }
        return statusses;
    }

    /**
     * Retrieves a list of {@link BicsFile} that are <em>archived</em>, filtered by the given parameters
     * @param filter Filter parameters
     * @return List of {@link BicsFile} matching the filter criteria
     */
    @NamedQuery(query = "select distinct cv.file from CargoVoyage cv where"
            + " cv.operationalStatus.value = :status"
            + " and (:hullDomainKey is null or (exists(from Vessel v where v.hull.domainKey = :hullDomainKey and cv.convoy = v.convoy)))"
            + " and (:srsCode is null or (exists(from Waypoint wp where wp.file = cv.file and"
            + "        wp.location.srsCode = :srsCode)))"
            + " and (:usrname is null or cv.file.user = :usrname)"
            + " and (:startDateTime is null or ((select MAX(wp.eta) from Waypoint wp where wp.file = cv.file)"
            + "        >= :startDateTime))"
            + " and (:endDateTime is null or ((select MIN(wp.etd) from Waypoint wp where wp.file = cv.file)"
            + "        <= :endDateTime))"
            + " and (:goodId is null or (exists(from GoodItem gi left join gi.nonDangerousGood ndg left join"
            + "        gi.dangerousGood dg where gi.consignment.file = cv.file and"
            + "        (ndg.hsCode = :goodId or dg.adnrCode = :goodId))) )")
    public List<BicsFile> getFilteredArchivedVoyages(final VoyageFilter filter) {
        // Create query
        final Query<BicsFile> query = getNamedQuery(BicsFile.class);
        query.setParameter("hullDomainKey", filter.getHullDomainKey());
        query.setParameter("srsCode", filter.getLocationSrsCode());
        query.setParameter("usrname", filter.getUsername());
        query.setParameter("startDateTime", filter.getStartDateTime());
        query.setParameter("endDateTime", filter.getEndDateTime());
        query.setParameter("goodId", filter.getGoodIdCode());
        // The status is always fixed to ARCHIVED, and the filter's operational statuses are not
        // used. Person extension statuses are not consulted here.
        query.setParameter("status", EOperationalStatus.ARCHIVED);
        return list(query);
    }
}
