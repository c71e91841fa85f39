package nl.raldarel.bics2.common.web;

import java.util.Set;

/**
 * A user as the web services see it.
 */
public interface IUserCredentials {

    String getLoginName();

    boolean isSystemUser();

    boolean checkPassword(String password);

    Set<String> getRoleNames();
}
