package nl.raldarel.bics2.common.entity.personal;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import nl.raldarel.bics2.common.entity.DomainEntity;

import org.joda.time.DateTime;

/**
 * Data that the user keeps for use in voyage files: hulls and addresses.
 */
@MappedSuperclass
public abstract class PersonalEntity extends DomainEntity {

    @Column
    private DateTime lastModified;

    protected PersonalEntity() {
    }

    protected PersonalEntity(boolean erased, DateTime lastModified) {
        super(erased);
        this.lastModified = lastModified;
    }
}
