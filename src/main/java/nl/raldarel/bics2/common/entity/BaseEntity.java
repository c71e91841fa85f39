package nl.raldarel.bics2.common.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of every entity: a generated primary key, 0 while the entity is not stored.
 */
@MappedSuperclass
public abstract class BaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int primaryKey;

    public int getPrimaryKey() {
        return primaryKey;
    }

    public boolean isPersisted() {
        return primaryKey != 0;
    }
}
