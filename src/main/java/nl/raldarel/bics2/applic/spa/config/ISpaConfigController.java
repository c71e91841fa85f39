/*
 * Contract for the SPA configuration controller. It covers reading and writing the additional
 * message recipients, reading the email account defaults, the home account and the global message
 * configuration, creating a demo webservice home account, building default sender info, and
 * listing and dismissing a user's notifications. It extends IContextProvider.
 */
package nl.raldarel.bics2.applic.spa.config;

import java.util.List;

import nl.raldarel.bics2.api.model.AdditionalRecipient;
import nl.raldarel.bics2.api.model.HomeAccount;
import nl.raldarel.bics2.api.model.Notification;
import nl.raldarel.bics2.applic.spa.config.local.SpaNonTechnicalLocalConfig;
import nl.raldarel.bics2.applic.spa.rest.convert.SenderInfo;
import nl.raldarel.bics2.common.access.comm.GlobalMessageConfig;
import nl.raldarel.bics2.common.access.comm.HomeAccountConfig;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.web.IContextProvider;

public interface ISpaConfigController extends IContextProvider {

    List<AdditionalRecipient> getRecipients();

    void setRecipients(List<AdditionalRecipient> recipients);

    SpaNonTechnicalLocalConfig getNonTechnicalLocalConfig();

    void setHomeAccountConfig(HomeAccount config);

    void createDemoWebserviceHomeAccount();

    HomeAccountConfig getHomeAccountConfig();

    GlobalMessageConfig getGlobalMessageConfig();

    /**
     * The implementation uses the reporting id as both the second and the third SenderInfo value.
     */
    SenderInfo createDefaultSenderInfo(Integer reportingId);

    List<Notification> getNotificationsForUser(String userName, ELanguage language);

    void dismissNotifications(List<Notification> notificationsToDismiss, String userName);

}
