/*
 * Groups the persons on board of one cargo voyage as a reporting unit that is reported with
 * PAXLST. The dossier id is read from the voyage on each call, so it follows the voyage's dossier.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.message.EMessageType;

/**
 * The persons on board of a cargo voyage, reported by PAXLST.
 */
@Entity
@Table(name = "person_extension")
public final class PersonExtension extends ReportingUnitEntity {

    /**
     * Non-optional and dereferenced by getDossierId, so a unit without a voyage cannot give its
     * dossier.
     */
    @ManyToOne(optional = false)
    private CargoVoyage voyage;

    private PersonExtension() {
    }

    public PersonExtension(CargoVoyage voyage) {
        this.voyage = voyage;
    }

    @Override
    public EMessageType getMessageType() {
        return EMessageType.PAXLST;
    }

    @Override
    public int getDossierId() {
        return voyage.getDossierId();
    }

    public CargoVoyage getVoyage() {
        return voyage;
    }
}
