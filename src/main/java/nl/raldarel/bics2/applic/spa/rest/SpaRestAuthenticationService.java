/*
 * Handles login, logout, session checks, password changes and the first-use flag over REST. Login
 * creates a fresh session token and lets the authorization controller check the credentials with
 * it. Only on success does it set a session cookie built from that same token. The other calls
 * rely on the authorization controller to know the current session and login name, so none of them
 * takes a user from the request.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.Objects;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.AuthApiService;
import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.model.Authorization;
import nl.raldarel.bics2.api.model.AuthorizationResponse;
import nl.raldarel.bics2.applic.spa.admin.ISpaUserAdminController;
import nl.raldarel.bics2.applic.spa.authorization.ISpaAuthorizationController;
import nl.raldarel.bics2.common.web.authorization.ILoginSessionService;
import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Rest API endpoint for user authentication.
 */
public final class SpaRestAuthenticationService extends AuthApiService {

    private static final Logger LOG = Log.getLogger();

    private final ILoginSessionService sessionService;
    private final ISpaAuthorizationController authorizationController;
    private ISpaUserAdminController userAdminController;

    public SpaRestAuthenticationService(ILoginSessionService sessionService,
                                        ISpaAuthorizationController authorizationController,
                                        ISpaUserAdminController userAdminController) {
        // requireNonNull makes construction fail at once with a NullPointerException if either of
        // these two collaborators is missing.
        this.sessionService = Objects.requireNonNull(sessionService);
        this.authorizationController = Objects.requireNonNull(authorizationController);
        this.userAdminController = userAdminController;
    }

    @Override
    public Response login(Authorization authorization, Context context) {
        LOG.debug("SPA login requested by user: {}", authorization.getUsername());
        // The token is generated before the credential check because the controller's login takes
        // it as an argument; on failure it is never sent to the client.
        String token = sessionService.newSessionToken();
        AuthorizationResponse responseBody = authorizationController.login(authorization, token);
        // A null result means the credentials were rejected, so the client gets 401 and no cookie
        // is set.
        if (responseBody == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // The cookie carries the same token handed to the controller, together with the persist
        // flag from the login request.
        return Response.ok(responseBody)
                       .cookie(sessionService.generateSessionCookie(token, authorization.getPersist()))
                       .build();
    }

    @Override
    public Response logout(Context context) {
        authorizationController.logout();
        return Response.ok().build();
    }

    @Override
    public Response isSessionValid(Context context) throws NotFoundException {
        return Response.ok(authorizationController.getSession()).build();
    }

    @Override
    public Response setPassword(String password, Context context) {
        // The password is changed for whichever account the authorization controller reports as
        // logged in; no username is read from the request.
        userAdminController.changePassword(authorizationController.getLoginName(), password);
        return Response.ok().build();
    }

    @Override
    public Response firstTimeUse(Context context) {
        return Response.ok(authorizationController.isFirstUse()).build();
    }
}
