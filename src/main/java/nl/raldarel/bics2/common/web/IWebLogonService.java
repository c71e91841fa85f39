package nl.raldarel.bics2.common.web;

import com.google.common.collect.ImmutableSet;

/**
 * Logon of a web service with user name and password: the user must hold one of the service's roles.
 */
public interface IWebLogonService {

    /**
     * @return the user, null when unknown or not allowed to log on
     */
    IUserCredentials getUserCredentials(String userName);

    ImmutableSet<String> getServiceAccessRoles();
}
