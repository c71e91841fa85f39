package nl.raldarel.bics2.common.entity.compound;

import java.util.ArrayList;
import java.util.List;

import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

/**
 * A voyage file with everything in it, held together as one for storing, validating and reporting.
 */
public final class CPBicsFile {

    private final BicsFile entity;
    private final CPCargoVoyage cargoVoyage;

    public CPBicsFile(BicsFile entity, CPCargoVoyage cargoVoyage) {
        this.entity = entity;
        this.cargoVoyage = cargoVoyage;
    }

    public BicsFile entity() {
        return entity;
    }

    public CPCargoVoyage getCPCargoVoyage() {
        return cargoVoyage;
    }

    /**
     * The state of the file, which is that of its voyage.
     */
    public EOperationalStatus getOperationalStatus() {
        return cargoVoyage.getOperationalStatus();
    }

    /**
     * The voyage of the file with that primary key, null when it has another.
     */
    public CPCargoVoyage getCargoVoyage(int primaryKey) {
        return cargoVoyage.entity().getPrimaryKey() == primaryKey ? cargoVoyage : null;
    }

    /**
     * The person extension of the file with that primary key, null when there is none.
     */
    public CPPersonExtension getPersonExtension(int primaryKey) {
        return cargoVoyage.getCPPersonExtensions().stream()
            .filter(extension -> extension.entity().getPrimaryKey() == primaryKey).findFirst().orElse(null);
    }

    /**
     * The voyage, then its person extensions.
     */
    public List<ReportingUnitEntity> getReportingUnits() {
        List<ReportingUnitEntity> units = new ArrayList<>();
        units.add(cargoVoyage.entity());
        cargoVoyage.getCPPersonExtensions().forEach(extension -> units.add(extension.entity()));
        return units;
    }
}
