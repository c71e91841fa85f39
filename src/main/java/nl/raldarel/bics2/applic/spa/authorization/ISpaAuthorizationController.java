/*
 * Session contract for the SPA: login binds a session token to a user, while logout, getSession
 * and the role checks act on the user of the current request; the two role methods differ in
 * throwing or skipping when the role is missing.
 */
package nl.raldarel.bics2.applic.spa.authorization;

import nl.raldarel.bics2.api.model.Authorization;
import nl.raldarel.bics2.api.model.AuthorizationResponse;
import nl.raldarel.bics2.common.entity.config.EAuthorization;
import nl.raldarel.bics2.common.web.IContextProvider;
import nl.raldarel.bics2.common.web.IUserCredentials;

/**
 * Logs SPA users in and out and checks the roles of the logged-in user.
 */
public interface ISpaAuthorizationController extends IContextProvider {

    AuthorizationResponse login(Authorization authorization, String sessionToken);

    void logout();

    AuthorizationResponse getSession();

    String getLoginName();

    IUserCredentials getUserCredentials();

    boolean isFirstUse();

    void assertUserHasRole(EAuthorization role);

    void runWhenUserHasRole(EAuthorization role, Runnable action);
}
