package nl.raldarel.bics2.applic.soapservice;

import java.util.List;

/**
 * The versions of the application and the notifications for its user.
 */
public final class AMApplicationStatus {

    private AMVersionData versionData;
    private List<AMNotification> notifications;

    public AMApplicationStatus() {
    }

    public AMApplicationStatus(AMVersionData versionData, List<AMNotification> notifications) {
        this.versionData = versionData;
        this.notifications = notifications;
    }
}
