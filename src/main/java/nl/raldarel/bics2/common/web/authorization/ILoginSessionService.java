package nl.raldarel.bics2.common.web.authorization;

import javax.ws.rs.core.NewCookie;

/**
 * Makes the session tokens of the SPA and the cookies that carry them.
 */
public interface ILoginSessionService {

    /** Name of the cookie that carries the session token. */
    String SESSION_COOKIE = "BICS2_SESSION";

    String newSessionToken();

    /**
     * @param persist whether the cookie outlives the browser session
     */
    NewCookie generateSessionCookie(String token, Boolean persist);
}
