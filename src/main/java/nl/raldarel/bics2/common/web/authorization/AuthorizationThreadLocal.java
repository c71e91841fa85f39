package nl.raldarel.bics2.common.web.authorization;

import nl.raldarel.bics2.common.web.IUserCredentials;

/**
 * The user of the web request that the current thread handles.
 */
public final class AuthorizationThreadLocal {

    private static final ThreadLocal<IUserCredentials> USER = new ThreadLocal<>();

    private AuthorizationThreadLocal() {
    }

    /**
     * @return the user, null outside a request or without a logged in user
     */
    public static IUserCredentials get() {
        return USER.get();
    }

    public static void set(IUserCredentials user) {
        USER.set(user);
    }

    public static void remove() {
        USER.remove();
    }
}
