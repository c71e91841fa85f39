/*
 * Issues login session tokens and the cookies that carry them: 32 random bytes per token, in an
 * HTTP-only cookie on path "/" that, when asked to persist, the browser keeps for 30 days.
 */
package nl.raldarel.bics2.common.web.authorization;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.NewCookie;

/**
 * Random session tokens in HTTP-only cookies; a persisted cookie lasts 30 days.
 */
public final class LoginSessionService implements ILoginSessionService {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PERSIST_SECONDS = (int) TimeUnit.DAYS.toSeconds(30);

    @Override
    public String newSessionToken() {
        byte[] token = new byte[32];
        RANDOM.nextBytes(token);
        // URL-safe Base64 without padding turns the 32 bytes into a 43-character token that needs
        // no escaping inside a cookie.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
    }

    @Override
    public NewCookie generateSessionCookie(String token, Boolean persist) {
        // A null persist counts as false, so the cookie gets the default max age and ends with the
        // browser session.
        int maxAge = Boolean.TRUE.equals(persist) ? PERSIST_SECONDS : NewCookie.DEFAULT_MAX_AGE;
        return new NewCookie(SESSION_COOKIE, token, "/", null, Cookie.DEFAULT_VERSION, null, maxAge, null, false,
                true);
    }
}
