/*
 * Holds one notification for the SOAP service, filled by setters only; an unset field keeps the
 * Java default of 0, null or false.
 */
package nl.raldarel.bics2.applic.soapservice;

import java.time.OffsetDateTime;

/**
 * A notification for the user of the application, stored or generated (authentication key, update).
 */
public final class AMNotification {

    private int id;
    private String message;
    private String link;
    /**
     * One flag says whether the user may dismiss the notification, the other whether the user has.
     */
    private boolean dismissable;
    private boolean isDismissed;
    /**
     * Deadline for the user's action; null unless it is set.
     */
    private OffsetDateTime actionRequiredBefore;
    private OffsetDateTime updateTime;

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    /**
     * The setter takes the field's name, setIsDismissed, rather than setDismissed.
     */
    public void setIsDismissed(boolean isDismissed) {
        this.isDismissed = isDismissed;
    }

    public void setActionRequiredBefore(OffsetDateTime actionRequiredBefore) {
        this.actionRequiredBefore = actionRequiredBefore;
    }

    public void setUpdateTime(OffsetDateTime updateTime) {
        this.updateTime = updateTime;
    }
}
