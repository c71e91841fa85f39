package nl.raldarel.bics2.common.web.authorization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import nl.raldarel.bics2.common.web.IUserCredentials;

import org.joda.time.Duration;

/**
 * The logged in sessions by token: the login fills it, the token filter of the web server reads it.
 */
@Singleton
public final class LoginSessions {

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public void add(String token, IUserCredentials user) {
        sessions.put(token, new Session(user));
    }

    public void removeUser(String loginName) {
        sessions.values().removeIf(session -> session.user.getLoginName().equals(loginName));
    }

    /**
     * Finds the session of the token and marks it used now.
     * @return its user, null when the token is unknown or its session was unused longer than the timeout
     */
    public IUserCredentials get(String token, Duration timeout) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - session.lastUse > timeout.getMillis()) {
            sessions.remove(token);
            return null;
        }
        session.lastUse = now;
        return session.user;
    }

    private static final class Session {

        private final IUserCredentials user;
        private volatile long lastUse = System.currentTimeMillis();

        private Session(IUserCredentials user) {
            this.user = user;
        }
    }
}
