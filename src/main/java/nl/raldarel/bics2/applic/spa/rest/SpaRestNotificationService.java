/*
 * Serves the notification endpoints for the user of the current session. Both operations read the
 * login name from the authorization controller's current credentials and pass it to the config
 * controller, which dismisses or lists notifications for that user. Listing first maps the API
 * language to the entity language.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.NotificationsApiService;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.Notification;
import nl.raldarel.bics2.applic.spa.authorization.ISpaAuthorizationController;
import nl.raldarel.bics2.applic.spa.config.ISpaConfigController;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;

public final class SpaRestNotificationService extends NotificationsApiService {

    private final ISpaConfigController configController;

    private final ISpaAuthorizationController authorizationController;

    public SpaRestNotificationService(ISpaConfigController configController,
            ISpaAuthorizationController authorizationController) {

        // Both collaborators are required; a null argument fails construction with a
        // NullPointerException.
        this.configController = Objects.requireNonNull(configController);
        this.authorizationController = Objects.requireNonNull(authorizationController);
    }

    @Override
    public Response dismissNotifications(List<Notification> notifications, Context context)
        throws NotFoundException {

        String userName = authorizationController.getUserCredentials().getLoginName();
        // The config controller gets the session user's login name along with the list from the
        // request body.
        configController.dismissNotifications(notifications, userName);
        return Response.ok().build();
    }

    @Override
    public Response getUserNotifications(ELanguage language, Context context)
        throws NotFoundException {

        String userName = authorizationController.getUserCredentials().getLoginName();
        List<Notification> notifications =
            configController.getNotificationsForUser(userName, LanguageMapper.toEntity(language));
        return Response.ok(notifications).build();
    }

}
