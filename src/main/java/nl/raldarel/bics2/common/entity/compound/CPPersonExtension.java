/*
 * Pairs a person extension entity with its persons on board, keeping the list as it is passed in;
 * CPBicsFile reports each extension's entity as a reporting unit.
 */
package nl.raldarel.bics2.common.entity.compound;

import java.util.List;

import nl.raldarel.bics2.common.entity.file.Person;
import nl.raldarel.bics2.common.entity.file.PersonExtension;

/**
 * A person extension with its persons on board.
 */
public final class CPPersonExtension {

    private final PersonExtension entity;
    private final List<Person> persons;

    public CPPersonExtension(PersonExtension entity, List<Person> persons) {
        this.entity = entity;
        this.persons = persons;
    }

    public PersonExtension entity() {
        return entity;
    }

    public List<Person> getPersons() {
        return persons;
    }
}
