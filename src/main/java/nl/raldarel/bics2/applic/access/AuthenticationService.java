package nl.raldarel.bics2.applic.access;

import nl.raldarel.bics2.applic.persistence.dao.LocalUserDao;
import nl.raldarel.bics2.common.entity.LocalUser;
import nl.raldarel.bics2.common.web.IUserCredentials;
import nl.raldarel.bics2.common.web.authorization.LoginSessions;
import nl.technolution.hibernate.IDataTx;

/**
 * The stored users (user names match in any case) and the login sessions of their tokens.
 */
public final class AuthenticationService implements IAuthenticationService {

    static final String SYSTEM_USER = "system";

    private final LocalUserDao userDao;
    private final LoginSessions sessions;

    public AuthenticationService(IDataTx dataTx, LoginSessions sessions) {
        this.userDao = new LocalUserDao(dataTx);
        this.sessions = sessions;
    }

    @Override
    public IUserCredentials getUserCredentials(String name) {
        LocalUser user = name == null ? null : userDao.findUserByNameCaseInsensitive(name);
        return user == null ? null : new UserCredentials(user);
    }

    /**
     * The system user has no password, so it can never log on.
     */
    @Override
    public void initSystemUsers() {
        if (userDao.findSystemUser() == null) {
            userDao.save(new LocalUser(SYSTEM_USER, true));
        }
    }

    @Override
    public void storeToken(String userName, String token) {
        sessions.add(token, getUserCredentials(userName));
    }

    @Override
    public void resetToken(String userName) {
        sessions.removeUser(userName);
    }
}
