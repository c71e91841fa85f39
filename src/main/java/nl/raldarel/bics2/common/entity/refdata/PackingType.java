package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A kind of packing of goods.
 */
@Entity
@Table(name = "packing_type")
public final class PackingType extends ReferenceEntity {

    private PackingType() {
    }
}
