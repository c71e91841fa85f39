/*
 * Links one person on board to the PAXLST unit that reports them and, optionally, to the stored
 * address that holds their personal data. The unit and the address are fixed by the constructor.
 * The person's role and the kind of identity document are set afterwards and stay null until then.
 * Both enums are stored by constant name.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.EAddressFunction;

/**
 * A person on board, the crew member or passenger of an address, with the identity document reported for the
 * person.
 */
@Entity
@Table(name = "person")
public final class Person extends BaseEntity {

    /**
     * Marked non-optional and without a setter, so a person belongs to the unit it was created
     * for.
     */
    @ManyToOne(optional = false)
    private PersonExtension personExtension;

    /**
     * Nullable link to the address carrying the person's identity data; it is fixed at
     * construction.
     */
    @ManyToOne
    private Address address;

    /**
     * One role for this person on this voyage, apart from the set of functions that the address
     * itself holds.
     */
    @Enumerated(EnumType.STRING)
    @Column
    private EAddressFunction function;

    @Enumerated(EnumType.STRING)
    @Column
    private EIdDocumentType idDocumentType;

    /**
     * No-argument constructor used by JPA when loading rows.
     */
    private Person() {
    }

    public Person(PersonExtension personExtension, Address address) {
        this.personExtension = personExtension;
        this.address = address;
    }

    public PersonExtension getPersonExtension() {
        return personExtension;
    }

    public Address getAddress() {
        return address;
    }

    public EAddressFunction getFunction() {
        return function;
    }

    public void setFunction(EAddressFunction function) {
        this.function = function;
    }

    public EIdDocumentType getIdDocumentType() {
        return idDocumentType;
    }

    public void setIdDocumentType(EIdDocumentType idDocumentType) {
        this.idDocumentType = idDocumentType;
    }
}
