/*
 * JPA entity for a local user, with a unique name, an optional password hash, a system user flag
 * and the user groups it belongs to. The groups are loaded eagerly, so a loaded user carries its
 * groups and their authorizations.
 */
package nl.raldarel.bics2.common.entity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * A user of this installation with the hash of its password. A system user serves the program itself and may not
 * log on through the web services.
 */
@Entity
@Table(name = "local_user")
public final class LocalUser extends BaseEntity {

    /**
     * Names are required and unique across users.
     */
    @Column(nullable = false, unique = true)
    private String name;

    /**
     * Nullable, and stored as given: this class does no hashing.
     */
    @Column
    private String passwordHash;

    @Column(nullable = false)
    private boolean systemUser;

    /**
     * Many-to-many through the local_user_group join table, loaded eagerly together with the user.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "local_user_group")
    private Set<UserGroup> userGroups = new HashSet<>();

    /**
     * No-argument constructor for JPA only.
     */
    private LocalUser() {
    }

    public LocalUser(String name, boolean systemUser) {
        this.name = name;
        this.systemUser = systemUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public boolean isSystemUser() {
        return systemUser;
    }

    public Set<UserGroup> getUserGroups() {
        // Returns the field's set itself, so changes to it change the mapped association.
        return userGroups;
    }

    /**
     * Replaces the whole set, so the association follows the new set.
     */
    public void setUserGroups(Set<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }
}
