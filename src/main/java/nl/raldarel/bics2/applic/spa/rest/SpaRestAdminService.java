/*
 * Gives REST access to user and group administration: listing, saving and deleting users and
 * groups, and listing the available authorizations. Each endpoint is a single call to the user
 * admin controller. Reads return the controller's list as a 200 body. Writes answer an empty 200
 * rather than the 204 used by the recipient endpoint.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.List;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.AdminApiService;
import nl.raldarel.bics2.api.model.EAuthorization;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.Group;
import nl.raldarel.bics2.api.model.User;
import nl.raldarel.bics2.applic.spa.admin.ISpaUserAdminController;

/**
 * Rest API endpoints for managing users and groups.
 */
public final class SpaRestAdminService extends AdminApiService {

    private final ISpaUserAdminController userAdminController;

    public SpaRestAdminService(ISpaUserAdminController userAdminController) {
        this.userAdminController = userAdminController;
    }

    public Response getUsers(ELanguage language, Context context) {
        List<User> response = userAdminController.getUsers();
        return Response.ok(response)
                       .build();
    }

    public Response saveUser(User spaUser, Context context) {
        // Whether this creates or updates a user is decided by the controller; the endpoint
        // answers 200 with no body either way.
        userAdminController.saveUser(spaUser);
        return Response.ok().build();
    }

    public Response deleteUser(String username, Context context) {
        // Users are deleted by username, while saving takes the whole user object.
        userAdminController.deleteUser(username);
        return Response.ok().build();
    }

    public Response getAuthorizations(Context context) {
        List<EAuthorization> response = userAdminController.getAllAuthorizations();
        return Response.ok(response)
                       .build();
    }

    public Response getGroups(Context context) {
        List<Group> response = userAdminController.getGroups();
        return Response.ok(response)
                       .build();
    }

    public Response saveGroup(Group spaGroup, Context context) {
        userAdminController.saveGroup(spaGroup);
        return Response.ok().build();
    }

    /**
     * Groups are deleted by name, mirroring user deletion by username.
     */
    public Response deleteGroup(String groupName, Context context) {
        userAdminController.deleteGroup(groupName);
        return Response.ok().build();
    }
}
