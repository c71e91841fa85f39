package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A container type with its ISO 6346 size and type code.
 */
@Entity
@Table(name = "container_type")
public final class ContainerType extends ReferenceEntity {

    @Column
    private String contId;

    private ContainerType() {
    }

    public String getContId() {
        return contId;
    }
}
