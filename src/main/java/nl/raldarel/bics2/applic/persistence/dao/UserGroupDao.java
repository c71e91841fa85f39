package nl.raldarel.bics2.applic.persistence.dao;

import nl.raldarel.bics2.common.entity.UserGroup;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * UserGroup Dao class to store, find, update or delete Database information.
 */
public final class UserGroupDao extends AbstractDao<UserGroup> {

    /**
     * Constructor.
     *
     * @param dataTx
     *            the dataTx
     */
    public UserGroupDao(final IDataTx dataTx) {
        super(dataTx, UserGroup.class);
    }

    /**
     * Find the user group from a given name.
     *
     * @param userGroupName
     *            the name
     * @return user group or null
     */
    @NamedQuery(query = "from UserGroup u where u.name = :userGroupName")
    public UserGroup findUserGroupByName(final String userGroupName) {

        final Query<UserGroup> query = getNamedQuery(UserGroup.class);
        query.setParameter("userGroupName", userGroupName);
        return uniqueResult(query);
    }

    /**
     * Check whether any duplicate user groups exist.
     *
     * @param groupName
     *            userGroupName to check
     * @param primaryKey
     *            primaryKey of the usergroup to check
     * @return Amount of usergroups with duplicate groupnames
     */
    @NamedQuery(query = "Select count(*) from UserGroup u where u.name = :userGroupName and u.id <> :primaryKey")
    public int findDuplicateUserGroups(final String groupName, final int primaryKey) {

        // Unlike the local user check, this comparison is case-sensitive: names that differ only
        // in case are not duplicates. The group's own row is excluded by primaryKey.
        final Query<Long> query = getNamedQuery(Long.class);
        query.setParameter("userGroupName", groupName);
        query.setParameter("primaryKey", primaryKey);
        final Long count = query.uniqueResult();
        // A missing count is treated as 0.
        return count == null ? 0 : (int) count.longValue();
    }
}
