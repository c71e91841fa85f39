package nl.raldarel.bics2.common.access.comm;

import java.time.ZonedDateTime;

import nl.raldarel.bics2.common.entity.hermesauth.LocalAuthKeyConfig;
import nl.raldarel.bics2.common.web.authorization.ResponseMessage;

/**
 * The organisation's key configuration and its registration with the messaging server.
 */
public interface ILocalAuthKeyConfigFacade {

    LocalAuthKeyConfig getForOrganisation();

    ZonedDateTime getKeyValidUntil();

    void confirmRegistrationForOrganisation(ZonedDateTime validUntil);

    void denyRegistrationForOrganisation(ResponseMessage response);

    AuthNotification getAuthNotificationForOrganisation();

    boolean isAuthNotificationDismissed(ZonedDateTime lastDismissed);

    void dismissAuthNotificationForOrganisation();
}
