package nl.raldarel.bics2.applic.persistence.dao;

import java.util.List;

import nl.raldarel.bics2.common.entity.LocalUser;
import nl.raldarel.bics2.common.entity.UserGroup;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * Dao class to store, find, update or delete Database information.
 */
public final class LocalUserDao extends AbstractDao<LocalUser> {

    /**
     * Constructor.
     *
     * @param dataTx
     *            the dataTx
     */
    public LocalUserDao(final IDataTx dataTx) {
        super(dataTx, LocalUser.class);
    }

    /**
     * Find the user from a given username.
     *
     * @param username
     *            the username
     * @return user or null
     */
    @NamedQuery(query = "from LocalUser u where u.name = :username")
    public LocalUser findUserByName(final String username) {

        // The match is case-sensitive. Use findUserByNameCaseInsensitive for a lookup that ignores
        // case.
        final Query<LocalUser> query = getNamedQuery(LocalUser.class);
        query.setParameter("username", username);
        return uniqueResult(query);
    }

    /**
     * Find the user from a given username (case insensitive).
     *
     * @param username
     *            the username
     * @return user or null
     */
    @NamedQuery(query = "from LocalUser u where lower(u.name) = :username")
    public LocalUser findUserByNameCaseInsensitive(final String username) {

        final Query<LocalUser> query = getNamedQuery(LocalUser.class);
        // The query lowercases the stored name and only the parameter is lowercased here, so any
        // casing of the input matches. A null username throws NullPointerException before the
        // query runs.
        query.setParameter("username", username.toLowerCase());
        return uniqueResult(query);
    }

    /**
     * Find all users by userGroup.
     *
     * @param userGroup
     *            the userGroup
     * @return users or empty list
     */
    @NamedQuery(query = "Select u from LocalUser u inner join u.userGroups g where g = :userGroup")
    public List<LocalUser> findUsersByUserGroup(final UserGroup userGroup) {

        // Users are matched through the join on their userGroups collection, and only users in the
        // given group are returned.
        final Query<LocalUser> query = getNamedQuery(LocalUser.class);
        query.setParameter("userGroup", userGroup);
        return list(query);
    }

    /**
     * Find all LocalUsers.
     *
     * @return all LocalUsers
     */
    @NamedQuery(query = "Select u from LocalUser u")
    public List<LocalUser> findAll() {

        final Query<LocalUser> query = getNamedQuery(LocalUser.class);
        return list(query);
    }

    /**
     * Find all LocalUsers where system flag is false.
     *
     * @return the list of non-system users
     */
    @NamedQuery(query = "Select u from LocalUser u where u.systemUser = false")
    public List<LocalUser> findAllExceptSystemUsers() {

        // Excludes every user whose systemUser flag is true.
        final Query<LocalUser> query = getNamedQuery(LocalUser.class);
        return list(query);
    }

    /**
     * Find system user with system flag true.
     *
     * @return the system user
     */
    @NamedQuery(query = "Select u from LocalUser u where u.systemUser = true")
    public LocalUser findSystemUser() {

        // The query filters only on the flag. It does not narrow things down to a single user if
        // several carry it.
        final Query<LocalUser> query = getNamedQuery(LocalUser.class);
        return uniqueResult(query);
    }

    /**
     * Check whether any duplicate local users exist.
     *
     * @param userName
     *            userName to check
     * @param primaryKey
     *            localUser primaryKey
     * @return Amount of duplicate localUsers
     */
    @NamedQuery(query = "Select count(*) from LocalUser u where lower(u.name) = :userName and u.id <> :primaryKey")
    public int findDuplicateUsers(final String userName, final int primaryKey) {

        // The check is case-insensitive, matching findUserByNameCaseInsensitive. The user's own
        // row is excluded by primaryKey, so saving a user under its current name does not count as
        // a duplicate. A null userName throws NullPointerException.
        final Query<Long> query = getNamedQuery(Long.class);
        query.setParameter("userName", userName.toLowerCase());
        query.setParameter("primaryKey", primaryKey);
        Long count = query.uniqueResult();
        return count == null ? 0 : (int) count.longValue();
    }
}
