package nl.raldarel.bics2.applic.access;

import nl.raldarel.bics2.common.web.IContextProvider;
import nl.raldarel.bics2.common.web.IUserCredentials;

/**
 * Interface to the authentication service.
 */
public interface IAuthenticationService extends IContextProvider {

    /**
     * Retrieves the user credentials of the given user.
     * @param name the name of the user to get
     * @return the user credentials or null
     */
    IUserCredentials getUserCredentials(String name);

    /**
     * Initializes the system users, when they do not exist yet.
     */
    void initSystemUsers();

    /**
     * Stores the session token, mapped onto the given user name.
     * @param userName the user name
     * @param token the session token
     */
    void storeToken(String userName, String token);

    /**
     * Resets the user's session token, if any.
     * @param userName the user name
     */
    void resetToken(String userName);
}
