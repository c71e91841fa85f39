/*
 * Loads a file's whole entity graph through one DAO per entity type and wraps it in compound
 * objects, stores such a compound back, and deletes it. Reading follows file, voyage, optional
 * convoy with its vessels, waypoints, consignments with their goods (only on request), and person
 * extensions with their persons. Saving stores each parent before its children and, for every
 * child list, deletes the stored rows the compound no longer holds before saving the rest, using
 * replace and removed. Deleting walks the same graph from the children up to the file. All DAOs
 * share the data transaction given to the constructor.
 */
package nl.raldarel.bics2.applic.persistence.facade;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.persistence.dao.file.BicsFileDao;
import nl.raldarel.bics2.applic.persistence.dao.file.CargoVoyageDao;
import nl.raldarel.bics2.applic.persistence.dao.file.ConsignmentDao;
import nl.raldarel.bics2.applic.persistence.dao.file.ConvoyDao;
import nl.raldarel.bics2.applic.persistence.dao.file.GoodItemDao;
import nl.raldarel.bics2.applic.persistence.dao.file.PersonDao;
import nl.raldarel.bics2.applic.persistence.dao.file.PersonExtensionDao;
import nl.raldarel.bics2.applic.persistence.dao.file.VesselDao;
import nl.raldarel.bics2.applic.persistence.dao.file.WaypointDao;
import nl.raldarel.bics2.applic.reporting.refresh.BicsFileRefresher;
import nl.raldarel.bics2.applic.reporting.refresh.IBicsFileRefresher;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;
import nl.raldarel.bics2.common.entity.compound.CPConvoy;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.entity.file.PersonExtension;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;

/**
 * Reads and stores a file with all its entities as one compound {@link CPBicsFile}.
 */
public final class CompoundEntityHandler {

    /**
     * Each DAO is built on the same data transaction, so every read and write of one call goes
     * through it.
     */
    private final BicsFileDao bicsFileDao;
    private final CargoVoyageDao cargoVoyageDao;
    private final ConvoyDao convoyDao;
    private final VesselDao vesselDao;
    private final WaypointDao waypointDao;
    private final ConsignmentDao consignmentDao;
    private final GoodItemDao goodItemDao;
    private final PersonExtensionDao personExtensionDao;
    private final PersonDao personDao;
    /**
     * Only findBicsFile uses it, after the compound is fully built.
     */
    private final IBicsFileRefresher referenceDataRefresher;

    // The config query service is not needed to read or store a file.
    public CompoundEntityHandler(IDataTx dataTx, IDomainEntityResolver domainEntityResolver,
            IConfigQueryService configQueryService) {
        this.bicsFileDao = new BicsFileDao(dataTx);
        this.cargoVoyageDao = new CargoVoyageDao(dataTx);
        this.convoyDao = new ConvoyDao(dataTx);
        this.vesselDao = new VesselDao(dataTx);
        this.waypointDao = new WaypointDao(dataTx);
        this.consignmentDao = new ConsignmentDao(dataTx);
        this.goodItemDao = new GoodItemDao(dataTx);
        this.personExtensionDao = new PersonExtensionDao(dataTx);
        this.personDao = new PersonDao(dataTx);
        this.referenceDataRefresher = new BicsFileRefresher(domainEntityResolver);
    }

    // The file with its reference entities brought to the newest reference data, or null when it
    // does not exist. Reference entities that are gone are kept.
    public CPBicsFile findBicsFile(int dossierId) {
        CPBicsFile file = findBicsFileNoRefresh(dossierId);
        if (file != null) {
            // The refresh runs on the finished compound, so findBicsFileNoRefresh returns the same
            // graph with the reference entities as stored.
            referenceDataRefresher.refresh(file);
        }
        return file;
    }

    // The file as it is stored, or null when it does not exist.
    public CPBicsFile findBicsFileNoRefresh(int dossierId) {
        BicsFile file = bicsFileDao.findByPrimaryKey(dossierId);
        // A missing file returns null here because toCompoundFile queries by the file.
        return file == null ? null : toCompoundFile(file, true);
    }

    // The file without its consignments, for lists of files.
    public CPBicsFile toCompoundFileWithoutCargo(BicsFile file) {
        return toCompoundFile(file, false);
    }

    private CPBicsFile toCompoundFile(BicsFile file, boolean withCargo) {
        // The voyage is found by the file; its convoy is optional and, when present, is wrapped
        // with its vessels.
        CargoVoyage cargoVoyage = cargoVoyageDao.findVoyageByFile(file);
        Convoy convoy = cargoVoyage.getConvoy();
        CPConvoy cpConvoy = convoy == null ? null : new CPConvoy(convoy, vesselDao.findVesselsByConvoy(convoy));

        List<CPConsignment> consignments = new ArrayList<>();
        // Without cargo the consignment list is empty, not null, and no goods are queried. Saving
        // such a compound with saveUpdateBicsFile makes every stored consignment count as removed,
        // so they and their goods are deleted.
        if (withCargo) {
            for (Consignment consignment : consignmentDao.findConsignmentsByVoyage(file)) {
                consignments.add(new CPConsignment(consignment, goodItemDao.findGoodsByConsignment(consignment)));
            }
        }
        List<CPPersonExtension> personExtensions = new ArrayList<>();
        // Person extensions and their persons are read in both modes.
        for (PersonExtension personExtension : personExtensionDao.findExtensionsByVoyage(cargoVoyage)) {
            personExtensions.add(new CPPersonExtension(personExtension, personDao.findPersonsByExtension(personExtension)));
        }

        return new CPBicsFile(file, new CPCargoVoyage(cargoVoyage, cpConvoy, waypointDao.findByFile(file), consignments,
            personExtensions));
    }

    // Stores the file and all its entities. Stored entities of the file that the compound no
    // longer holds are deleted.
    public void saveUpdateBicsFile(CPBicsFile cpFile) {
        BicsFile file = cpFile.entity();
        CPCargoVoyage cpCargoVoyage = cpFile.getCPCargoVoyage();
        // The file is stored first; below, each parent is stored before its own children.
        bicsFileDao.saveOrUpdate(file);

        CPConvoy cpConvoy = cpCargoVoyage.getCPConvoy();
        // With no convoy in the compound, any stored convoy and its vessels are left untouched.
        if (cpConvoy != null) {
            convoyDao.saveOrUpdate(cpConvoy.entity());
            replace(vesselDao, vesselDao.findVesselsByConvoy(cpConvoy.entity()), cpConvoy.getVessels());
        }
        cargoVoyageDao.saveOrUpdate(cpCargoVoyage.entity());
        replace(waypointDao, waypointDao.findByFile(file), cpCargoVoyage.getWaypoints());

        List<Consignment> consignments = cpCargoVoyage.getConsignments().stream().map(CPConsignment::entity)
            .collect(Collectors.toList());
        // Consignments dropped from the compound lose their goods first, then themselves; replace
        // handles only one level, so a removed parent's children must be deleted here.
        for (Consignment removed : removed(consignmentDao.findConsignmentsByVoyage(file), consignments)) {
            goodItemDao.delete(goodItemDao.findGoodsByConsignment(removed));
            consignmentDao.delete(removed);
        }
        // Every remaining or new consignment is stored, then its goods are reconciled against the
        // goods stored for it.
        for (CPConsignment cpConsignment : cpCargoVoyage.getConsignments()) {
            consignmentDao.saveOrUpdate(cpConsignment.entity());
            replace(goodItemDao, goodItemDao.findGoodsByConsignment(cpConsignment.entity()), cpConsignment.getGoodItems());
        }

        List<PersonExtension> personExtensions = cpCargoVoyage.getCPPersonExtensions().stream()
            .map(CPPersonExtension::entity).collect(Collectors.toList());
        // Same two steps as for consignments, with stored extensions found by the voyage entity
        // instead of the file.
        for (PersonExtension removed : removed(personExtensionDao.findExtensionsByVoyage(cpCargoVoyage.entity()),
            personExtensions)) {
            personDao.delete(personDao.findPersonsByExtension(removed));
            personExtensionDao.delete(removed);
        }
        for (CPPersonExtension cpPersonExtension : cpCargoVoyage.getCPPersonExtensions()) {
            personExtensionDao.saveOrUpdate(cpPersonExtension.entity());
            replace(personDao, personDao.findPersonsByExtension(cpPersonExtension.entity()), cpPersonExtension.getPersons());
        }
    }

    // Deletes the file, read in this transaction, with all its entities.
    public void deleteBicsFile(CPBicsFile cpFile) {
        // Deletes only what the compound holds, children before their parent: a compound built
        // without cargo deletes no consignments or goods.
        CPCargoVoyage cpCargoVoyage = cpFile.getCPCargoVoyage();
        for (CPPersonExtension cpPersonExtension : cpCargoVoyage.getCPPersonExtensions()) {
            personDao.delete(cpPersonExtension.getPersons());
            personExtensionDao.delete(cpPersonExtension.entity());
        }
        for (CPConsignment cpConsignment : cpCargoVoyage.getConsignments()) {
            goodItemDao.delete(cpConsignment.getGoodItems());
            consignmentDao.delete(cpConsignment.entity());
        }
        waypointDao.delete(cpCargoVoyage.getWaypoints());
        // The voyage goes before the convoy it refers to, and the vessels before their convoy.
        cargoVoyageDao.delete(cpCargoVoyage.entity());
        CPConvoy cpConvoy = cpCargoVoyage.getCPConvoy();
        if (cpConvoy != null) {
            vesselDao.delete(cpConvoy.getVessels());
            convoyDao.delete(cpConvoy.entity());
        }
        bicsFileDao.delete(cpFile.entity());
    }

    /**
     * Deletes stored entities that current lacks, then saves or updates every entity in current,
     * so new ones are inserted and kept ones updated.
     */
    private static <T extends BaseEntity> void replace(AbstractDao<T> dao, List<T> stored, List<T> current) {
        dao.delete(removed(stored, current));
        for (T entity : current) {
            dao.saveOrUpdate(entity);
        }
    }

    /**
     * Only persisted entities in current yield keys, as new ones can't match a stored row.
     * Example: stored keys 3, 5, 8 and current holding 3, 8 plus a new entity returns the entity
     * with key 5.
     */
    private static <T extends BaseEntity> List<T> removed(List<T> stored, List<T> current) {
        Set<Integer> currentKeys = current.stream().filter(BaseEntity::isPersisted).map(BaseEntity::getPrimaryKey)
            .collect(Collectors.toSet());
        return stored.stream().filter(entity -> !currentKeys.contains(entity.getPrimaryKey()))
            .collect(Collectors.toList());
    }
}
