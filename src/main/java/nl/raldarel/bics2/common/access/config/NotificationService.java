/*
 * Answers notification queries in the Hibernate session of the unit of work it is given. Lists are
 * ordered newest update first, and dismissals are delegated to the loaded Notification entity.
 */
package nl.raldarel.bics2.common.access.config;

import java.util.List;

import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.Notification;
import nl.technolution.hibernate.IDataTx;

import org.hibernate.Session;
import org.joda.time.DateTime;

/**
 * The stored notifications: valid while their time has not passed, newest first.
 */
public final class NotificationService implements INotificationService {

    private final Session session;

    public NotificationService(IDataTx dataTx) {
        // The session is taken once, at construction, so an instance belongs to that single unit
        // of work.
        this.session = dataTx.getHibernateSession();
    }

    @Override
    public List<Notification> getValidNotifications(ELanguage language) {
        // "Now" is read on every call, so a notification whose validUntil passes between calls
        // drops out of the later result.
        return session.createQuery("from Notification n where n.language = :language"
                + " and (n.validUntil is null or n.validUntil > :now) order by n.updateTime desc", Notification.class)
                .setParameter("language", language)
                .setParameter("now", DateTime.now())
                .list();
    }

    @Override
    public boolean isDismissed(Notification notification, String userName) {
        return notification.isDismissedBy(userName);
    }

    /**
     * An unknown id is ignored.
     */
    @Override
    public void dismissNotification(int notificationId, String userName) {
        // Hibernate's session.get returns null for an unknown id instead of throwing, and the null
        // check below relies on that.
        Notification notification = session.get(Notification.class, notificationId);
        if (notification != null) {
            notification.dismiss(userName);
        }
    }

    /**
     * Without a time, any stored notification counts as updated.
     */
    @Override
    public boolean checkForUpdatedNotifications(DateTime since) {
        // A null time becomes the epoch, new DateTime(0). The count comes back as a Long and is
        // unboxed for the comparison, so for example one matching row gives 1 and the method
        // returns true.
        return session.createQuery("select count(*) from Notification n where n.updateTime > :since", Long.class)
                .setParameter("since", since == null ? new DateTime(0) : since)
                .uniqueResult() > 0;
    }
}
