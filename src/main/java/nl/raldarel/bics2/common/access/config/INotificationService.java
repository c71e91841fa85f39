/*
 * Contract for listing a language's current notifications, recording and checking per-user
 * dismissals, and asking whether any notification changed after a given time.
 */
package nl.raldarel.bics2.common.access.config;

import java.util.List;

import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.Notification;

import org.joda.time.DateTime;

/**
 * The stored notifications and their dismissals per user.
 */
public interface INotificationService {

    List<Notification> getValidNotifications(ELanguage language);

    boolean isDismissed(Notification notification, String userName);

    void dismissNotification(int notificationId, String userName);

    boolean checkForUpdatedNotifications(DateTime since);
}
