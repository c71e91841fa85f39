/*
 * The container of a good item, embedded so that its fields are stored as columns of the owning
 * good item's table. There are no setters, so changing a container means passing a new one to
 * GoodItem.setContainer.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

import nl.raldarel.bics2.common.entity.refdata.ContainerType;

/**
 * The container that a good item is in, with its stowage location on the hull.
 */
@Embeddable
public class Container {

    /**
     * The number is stored in a column named "containerNumber".
     */
    @Column(name = "containerNumber")
    private String number;

    @Column
    private String stowageLocation;

    @ManyToOne
    private ContainerType type;

    /**
     * This protected no-argument constructor exists for JPA.
     */
    protected Container() {
    }

    public Container(String number, String stowageLocation, ContainerType type) {
        this.number = number;
        this.stowageLocation = stowageLocation;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getStowageLocation() {
        return stowageLocation;
    }

    public ContainerType getType() {
        return type;
    }
}
