/*
 * Logins go through the authentication service, which supplies credentials by login name and keeps
 * the session token for it. The other methods start from the user that AuthorizationThreadLocal
 * holds for the current request and reload it by name, so a user deleted since login has no
 * session and no role. Responses list the user's roles, converted by name from the entity enum to
 * the API enum.
 */
package nl.raldarel.bics2.applic.spa.authorization;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.Authorization;
import nl.raldarel.bics2.api.model.AuthorizationResponse;
import nl.raldarel.bics2.applic.access.IAuthenticationService;
import nl.raldarel.bics2.applic.access.UserCredentials;
import nl.raldarel.bics2.applic.persistence.dao.LocalUserDao;
import nl.raldarel.bics2.applic.persistence.dao.UserGroupDao;
import nl.raldarel.bics2.applic.spa.SpaAuthenticationException;
import nl.raldarel.bics2.common.entity.LocalUser;
import nl.raldarel.bics2.common.entity.UserGroup;
import nl.raldarel.bics2.common.entity.config.EAuthorization;
import nl.raldarel.bics2.common.web.IUserCredentials;
import nl.raldarel.bics2.common.web.authorization.AuthorizationThreadLocal;
import nl.technolution.core.Log;
import nl.technolution.hibernate.IDataTx;

import org.slf4j.Logger;

/**
 * Logs users in and out; the roles of the logged-in user are read from the database at each check. On first use
 * (no user but the system users) the first login creates its user in a group with every authorization.
 */
public final class SpaAuthorizationController implements ISpaAuthorizationController {

    private static final Logger LOG = Log.getLogger();
    private static final String ADMIN_GROUP = "Administrators";

    private final LocalUserDao userDao;
    private final UserGroupDao groupDao;
    private final IAuthenticationService authenticationService;

    public SpaAuthorizationController(IDataTx dataTx, IAuthenticationService authenticationService) {
        this.userDao = new LocalUserDao(dataTx);
        this.groupDao = new UserGroupDao(dataTx);
        this.authenticationService = authenticationService;
    }

    @Override
    public AuthorizationResponse login(Authorization authorization, String sessionToken) {
        String name = authorization.getUsername();
        String password = authorization.getPassword();
        // A missing name or password returns null, the same result as a refused login, before
        // first use is checked, so no user is created without both.
        if (Strings.isNullOrEmpty(name) || Strings.isNullOrEmpty(password)) {
            return null;
        }
        // Runs before the credential lookup, so the user created here is found and its password
        // checked in the same call.
        if (isFirstUse()) {
            createFirstUser(name, password);
        }
        IUserCredentials user = authenticationService.getUserCredentials(name);
        // System users never log in through the SPA, even with the right password.
        if (user == null || user.isSystemUser() || !user.checkPassword(password)) {
            LOG.info("Login refused for user {}", name);
            return null;
        }
        // The token is stored under the login name from the credentials, not under the name as
        // typed.
        authenticationService.storeToken(user.getLoginName(), sessionToken);
        return toResponse(user);
    }

    private void createFirstUser(String name, String password) {
        LOG.info("First use: creating user {} with every authorization", name);
        // An existing Administrators group is reused, but its authorizations are overwritten with
        // every entity value.
        UserGroup group = groupDao.findUserGroupByName(ADMIN_GROUP);
        if (group == null) {
            group = new UserGroup(ADMIN_GROUP);
        }
        group.setAuthorizations(EnumSet.allOf(EAuthorization.class));
        groupDao.saveOrUpdate(group);
        LocalUser user = new LocalUser(name, false);
        user.setPasswordHash(UserCredentials.hashPassword(password));
        user.getUserGroups().add(group);
        userDao.save(user);
    }

    @Override
    public void logout() {
        authenticationService.resetToken(getLoginName());
    }

    @Override
    public AuthorizationResponse getSession() {
        IUserCredentials user = getUserCredentials();
        return user == null ? null : toResponse(user);
    }

    @Override
    public String getLoginName() {
        return AuthorizationThreadLocal.get().getLoginName();
    }

    /**
     * @return the logged-in user as stored now, null without a user or when it was deleted
     */
    @Override
    public IUserCredentials getUserCredentials() {
        IUserCredentials user = AuthorizationThreadLocal.get();
        return user == null ? null : authenticationService.getUserCredentials(user.getLoginName());
    }

    @Override
    public boolean isFirstUse() {
        // First use lasts as long as only system users exist; the first createFirstUser ends it.
        return userDao.findAllExceptSystemUsers().isEmpty();
    }

    @Override
    public void assertUserHasRole(EAuthorization role) {
        if (!hasRole(role)) {
            throw new SpaAuthenticationException("The user lacks the role " + role);
        }
    }

    @Override
    public void runWhenUserHasRole(EAuthorization role, Runnable action) {
        // Silent variant of assertUserHasRole: without the role the action is skipped and nothing
        // is thrown.
        if (hasRole(role)) {
            action.run();
        }
    }

    private boolean hasRole(EAuthorization role) {
        IUserCredentials user = getUserCredentials();
        // Roles are compared by enum name against the role names of the freshly loaded
        // credentials.
        return user != null && user.getRoleNames().contains(role.name());
    }

    private static AuthorizationResponse toResponse(IUserCredentials user) {
        // Example: a user whose role names hold only AR_MAINTAIN_USERS gets a list with just the
        // API value of that name; the order follows the entity enum's declaration order, not the
        // user's.
        return new AuthorizationResponse().username(user.getLoginName())
                .authorizations(Arrays.stream(EAuthorization.values())
                        .filter(role -> user.getRoleNames().contains(role.name()))
                        .map(role -> nl.raldarel.bics2.api.model.EAuthorization.valueOf(role.name()))
                        .collect(Collectors.toList()));
    }
}
