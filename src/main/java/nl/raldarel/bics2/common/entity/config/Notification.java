/*
 * A persisted notification in one language, holding a message, an optional link, whether it can be
 * dismissed and an optional end of validity. The constructor stamps the update time with the
 * current time. Dismissals are kept as a set of user names in a separate table, and both dismiss
 * and isDismissedBy map a null name to the same key, so any change to that mapping must be made in
 * both places.
 */
package nl.raldarel.bics2.common.entity.config;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.ELanguage;

import org.joda.time.DateTime;

/**
 * A message to the users in one language, valid until a time (always without one), dismissed per user. The user of
 * the SOAP service has no name and dismisses under the empty name.
 */
@Entity
@Table(name = "notification")
public final class Notification extends BaseEntity {

    /**
     * The language is stored as the constant's name, so renaming an ELanguage constant breaks the
     * rows already stored.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private ELanguage language;

    /**
     * The column allows up to 2000 characters of message text.
     */
    @Column(length = 2000)
    private String message;

    @Column
    private String link;

    @Column(nullable = false)
    private boolean dismissable;

    @Column
    private DateTime updateTime;

    @Column
    private DateTime validUntil;

    /**
     * Eager fetching loads the names together with the notification, so isDismissedBy can answer
     * without another load. Because this is a set, a second dismissal by the same user stores the
     * name only once.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "notification_dismissed")
    @Column(name = "username")
    private Set<String> dismissedBy = new HashSet<>();

    /**
     * This no-argument constructor exists for JPA.
     */
    private Notification() {
    }

    public Notification(ELanguage language, String message, String link, boolean dismissable, DateTime validUntil) {
        this.language = language;
        this.message = message;
        this.link = link;
        this.dismissable = dismissable;
        this.validUntil = validUntil;
        // This is the only assignment of updateTime in the class.
        this.updateTime = DateTime.now();
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public DateTime getUpdateTime() {
        return updateTime;
    }

    /**
     * A null name is mapped the same way as in dismiss, so a user without a name sees their own
     * dismissal.
     */
    public boolean isDismissedBy(String userName) {
        return dismissedBy.contains(userName == null ? "" : userName);
    }

    public void dismiss(String userName) {
        dismissedBy.add(userName == null ? "" : userName);
    }
}
