/*
 * Turns SPA user-administration calls into reads and writes on local users and groups, through two
 * DAOs built on the injected transaction. Saving or deleting a user or group first passes
 * assertUserHasRole on the authorization controller. It then looks the record up by name, creates
 * it when absent, rejects a clash with DUPLICATE_NAME and saves it. Groups and authorizations
 * cross between the API and entity enums by equal constant names, and deleting a user also resets
 * its token in the authentication service.
 */
package nl.raldarel.bics2.applic.spa.admin;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.EAuthorization;
import nl.raldarel.bics2.api.model.Group;
import nl.raldarel.bics2.api.model.User;
import nl.raldarel.bics2.applic.access.IAuthenticationService;
import nl.raldarel.bics2.applic.access.UserCredentials;
import nl.raldarel.bics2.applic.persistence.dao.LocalUserDao;
import nl.raldarel.bics2.applic.persistence.dao.UserGroupDao;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.applic.spa.authorization.ISpaAuthorizationController;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.entity.LocalUser;
import nl.raldarel.bics2.common.entity.UserGroup;
import nl.technolution.hibernate.IDataTx;

/**
 * Users and groups are found by their names; saving under a name that is not stored adds one. Changes need
 * {@code AR_MAINTAIN_USERS}.
 */
public final class SpaUserAdminController implements ISpaUserAdminController {

    /**
     * Fully qualified because the API EAuthorization is imported under the same simple name, and
     * getAllAuthorizations and getGroups return that one.
     */
    private static final nl.raldarel.bics2.common.entity.config.EAuthorization MAINTAIN_USERS =
            nl.raldarel.bics2.common.entity.config.EAuthorization.AR_MAINTAIN_USERS;

    private final LocalUserDao userDao;
    private final UserGroupDao groupDao;
    private final ISpaAuthorizationController authorizationController;
    private final IAuthenticationService authenticationService;

    public SpaUserAdminController(IDataTx dataTx, ISpaAuthorizationController authorizationController,
            IAuthenticationService authenticationService) {
        this.userDao = new LocalUserDao(dataTx);
        this.groupDao = new UserGroupDao(dataTx);
        this.authorizationController = authorizationController;
        this.authenticationService = authenticationService;
    }

    @Override
    public List<User> getUsers() {
        // System users are left out, users are sorted by name and each user's group names are
        // sorted too, so the list keeps its order between calls.
        return userDao.findAllExceptSystemUsers().stream()
                .sorted(Comparator.comparing(LocalUser::getName))
                .map(user -> new User().username(user.getName()).groups(user.getUserGroups().stream()
                        .map(UserGroup::getName).sorted().collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    /**
     * A user name is unique in any case; the password is kept when none is given.
     */
    @Override
    public void saveUser(User spaUser) {
        authorizationController.assertUserHasRole(MAINTAIN_USERS);
        String name = spaUser.getUsername();
        LocalUser user = userDao.findUserByName(name);
        if (user == null) {
            user = new LocalUser(name, false);
        }
        // System users are refused as duplicates, so they cannot be changed through the SPA.
        // Otherwise the DAO is asked, with the name and this user's primary key, for duplicate
        // users, and any count above zero refuses the save.
        if (user.isSystemUser() || userDao.findDuplicateUsers(name, user.getPrimaryKey()) > 0) {
            throw duplicate(name);
        }
        // A null or empty password leaves the stored hash as it is, and only the hash of a given
        // password is kept.
        if (!Strings.isNullOrEmpty(spaUser.getPassword())) {
            user.setPasswordHash(UserCredentials.hashPassword(spaUser.getPassword()));
        }
        // Groups are collected first, so the first unknown name aborts with UNKNOWN_DOMAIN_KEY
        // before the user's groups are replaced or the user is saved; a name listed twice ends up
        // once in the set.
        Set<UserGroup> groups = new HashSet<>();
        for (String groupName : spaUser.getGroups()) {
            UserGroup group = groupDao.findUserGroupByName(groupName);
            if (group == null) {
                String message = String.format(EAMError.UNKNOWN_DOMAIN_KEY.getMessage(), "Group", groupName);
                throw new SpaValidationException(message, EAMError.UNKNOWN_DOMAIN_KEY);
            }
            groups.add(group);
        }
        // The whole set is replaced, so a group left out of the request is removed from the user.
        user.setUserGroups(groups);
        userDao.saveOrUpdate(user);
    }

    /**
     * The sessions of the deleted user end.
     */
    @Override
    public void deleteUser(String userName) {
        authorizationController.assertUserHasRole(MAINTAIN_USERS);
        LocalUser user = userDao.findUserByName(userName);
        if (user != null && !user.isSystemUser()) {
            userDao.delete(user);
            // Runs only after a delete; an unknown name or a system user is ignored without error.
            authenticationService.resetToken(user.getName());
        }
    }

    @Override
    public List<EAuthorization> getAllAuthorizations() {
        return Arrays.asList(EAuthorization.values());
    }

    @Override
    public List<Group> getGroups() {
        // Groups are sorted by name, and each group's authorizations are sorted in entity enum
        // declaration order, then mapped to the API enum by name.
        return groupDao.findAll().stream()
                .sorted(Comparator.comparing(UserGroup::getName))
                .map(group -> new Group().name(group.getName()).authorizations(group.getAuthorizations().stream()
                        .sorted()
                        .map(role -> EAuthorization.valueOf(role.name()))
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    @Override
    public void saveGroup(Group spaGroup) {
        authorizationController.assertUserHasRole(MAINTAIN_USERS);
        String name = spaGroup.getName();
        UserGroup group = groupDao.findUserGroupByName(name);
        if (group == null) {
            group = new UserGroup(name);
        }
        if (groupDao.findDuplicateUserGroups(name, group.getPrimaryKey()) > 0) {
            throw duplicate(name);
        }
        // Replaces the group's authorizations with an EnumSet of the entity enum, converted by
        // name, so repeated values collapse and omitted ones are dropped.
        group.setAuthorizations(spaGroup.getAuthorizations().stream()
                .map(role -> nl.raldarel.bics2.common.entity.config.EAuthorization.valueOf(role.name()))
                .collect(Collectors.toCollection(
                        () -> EnumSet.noneOf(nl.raldarel.bics2.common.entity.config.EAuthorization.class))));
        groupDao.saveOrUpdate(group);
    }

    /**
     * The group's users leave it first.
     */
    @Override
    public void deleteGroup(String groupName) {
        authorizationController.assertUserHasRole(MAINTAIN_USERS);
        UserGroup group = groupDao.findUserGroupByName(groupName);
        if (group != null) {
            // Members drop the group from their group sets before the group is deleted, so no user
            // still refers to it.
            for (LocalUser user : userDao.findUsersByUserGroup(group)) {
                user.getUserGroups().remove(group);
            }
            groupDao.delete(group);
        }
    }

    @Override
    public void changePassword(String loginName, String password) {
        // The user must exist, since the lookup result is used directly; only the hash of the
        // password is stored.
        userDao.findUserByName(loginName).setPasswordHash(UserCredentials.hashPassword(password));
    }

    /**
     * Shared by saveUser and saveGroup; the DUPLICATE_NAME message is formatted with the clashing
     * name.
     */
    private static SpaValidationException duplicate(String name) {
        return new SpaValidationException(String.format(EAMError.DUPLICATE_NAME.getMessage(), name),
                EAMError.DUPLICATE_NAME);
    }
}
