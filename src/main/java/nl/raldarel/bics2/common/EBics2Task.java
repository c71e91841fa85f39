/*
 * Names the five scheduled tasks by string id; fromId maps an id back to its task by exact match,
 * and gives null for an unknown or null id.
 */
package nl.raldarel.bics2.common;

import java.util.Arrays;

/**
 * The scheduled tasks of the program.
 */
public enum EBics2Task {
    AM_MESSAGE_SCHEDULING("am_message_scheduling"),
    AM_CLEAN_UP("am_clean_up"),
    AM_AUTO_ARCHIVE("am_auto_archive"),
    AM_UPDATE_CHECK("am_update_check"),
    RDS_UPDATE("rds_update");

    private final String id;

    EBics2Task(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static EBics2Task fromId(String id) {
        return Arrays.stream(values()).filter(task -> task.id.equals(id)).findFirst().orElse(null);
    }
}
