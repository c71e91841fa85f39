/*
 * A persisted voyage file holding a name, the user name of its owner, a reference language, a
 * common access reference and its creation and last modification times. The dossier id is simply
 * the primary key, and the CargoVoyage of the file reports its dossier id through it. The
 * timestamps are plain fields that callers set; this class never fills them in itself.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.ELanguage;

import org.joda.time.DateTime;

/**
 * A voyage file (dossier), known by its primary key as dossier id. Its voyage, waypoints and consignments refer to
 * it.
 */
@Entity
@Table(name = "bics_file")
public final class BicsFile extends BaseEntity {

    @Column
    private String name;

    /**
     * The user field is stored in a column named "username".
     */
    @Column(name = "username")
    private String user;

    @Enumerated(EnumType.STRING)
    @Column
    private ELanguage referenceLanguage;

    /**
     * The column holds at most 35 characters.
     */
    @Column(length = 35)
    private String commonAccessReference;

    /**
     * This is set only through setCreatedOn.
     */
    @Column
    private DateTime createdOn;

    /**
     * This is set only through setLastModification.
     */
    @Column
    private DateTime lastModification;

    /**
     * The dossier id is the primary key, so it is meaningful only once the entity has a primary
     * key.
     */
    public int getDossierId() {
        return getPrimaryKey();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setUser(String user) {
        this.user = user;
    }

    public ELanguage getReferenceLanguage() {
        return referenceLanguage;
    }

    public void setReferenceLanguage(ELanguage referenceLanguage) {
        this.referenceLanguage = referenceLanguage;
    }

    public String getCommonAccessReference() {
        return commonAccessReference;
    }

    public void setCommonAccessReference(String commonAccessReference) {
        this.commonAccessReference = commonAccessReference;
    }

    public DateTime getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(DateTime createdOn) {
        this.createdOn = createdOn;
    }

    public DateTime getLastModification() {
        return lastModification;
    }

    public void setLastModification(DateTime lastModification) {
        this.lastModification = lastModification;
    }
}
