/*
 * Administration contract for local users and groups, addressed by name rather than by id, plus
 * the list of every authorization a group can hold and a password change for a login name.
 */
package nl.raldarel.bics2.applic.spa.admin;

import java.util.List;

import nl.raldarel.bics2.api.model.EAuthorization;
import nl.raldarel.bics2.api.model.Group;
import nl.raldarel.bics2.api.model.User;
import nl.raldarel.bics2.common.web.IContextProvider;

/**
 * Maintains the local users, their groups and their passwords.
 */
public interface ISpaUserAdminController extends IContextProvider {

    List<User> getUsers();

    void saveUser(User user);

    void deleteUser(String userName);

    List<EAuthorization> getAllAuthorizations();

    List<Group> getGroups();

    void saveGroup(Group group);

    void deleteGroup(String groupName);

    void changePassword(String loginName, String password);
}
