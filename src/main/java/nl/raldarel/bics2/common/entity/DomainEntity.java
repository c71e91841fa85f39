package nl.raldarel.bics2.common.entity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * An entity known by a domain key, such as reference data and personal data. An erased entity is kept for the files
 * that refer to it but is no longer offered.
 */
@MappedSuperclass
public abstract class DomainEntity extends BaseEntity {

    @Column
    private String domainKey;

    @Column(nullable = false)
    private boolean erased;

    protected DomainEntity() {
    }

    protected DomainEntity(boolean erased) {
        this.erased = erased;
    }

    public String getDomainKey() {
        return domainKey;
    }

    public void setDomainKey(String domainKey) {
        this.domainKey = domainKey;
    }

    public boolean isErased() {
        return erased;
    }
}
