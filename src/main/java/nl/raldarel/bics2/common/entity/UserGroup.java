/*
 * JPA entity for a named user group and the authorizations it grants. The authorizations are
 * stored as a set in one column through a nested converter.
 */
package nl.raldarel.bics2.common.entity;

import java.util.EnumSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.config.EAuthorization;
import nl.raldarel.bics2.common.persistence.EnumSetConverter;

/**
 * A named group of users and the roles it grants them.
 */
@Entity
@Table(name = "user_group")
public final class UserGroup extends BaseEntity {

    /**
     * Group names are required and unique.
     */
    @Column(nullable = false, unique = true)
    private String name;

    /**
     * The whole set is kept in one column of up to 1000 characters, and a new group starts with no
     * authorizations.
     */
    @Column(length = 1000)
    @Convert(converter = AuthorizationsConverter.class)
    private Set<EAuthorization> authorizations = EnumSet.noneOf(EAuthorization.class);

    private UserGroup() {
    }

    public UserGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<EAuthorization> getAuthorizations() {
        // Returns the stored set itself, so changes to it change what is persisted.
        return authorizations;
    }

    public void setAuthorizations(Set<EAuthorization> authorizations) {
        this.authorizations = authorizations;
    }

    /**
     * Stores the roles of a group in one column.
     */
    public static final class AuthorizationsConverter extends EnumSetConverter<EAuthorization> {
        /**
         * JPA needs a public no-argument converter constructor, and this one binds the generic
         * base to EAuthorization.
         */
        public AuthorizationsConverter() {
            super(EAuthorization.class);
        }
    }
}
