/*
 * JPA entity for one event log row, holding its time of creation, a message, an optional internal
 * error message and an optional file it concerns.
 */
package nl.raldarel.bics2.common.entity;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.type.IErrorMessage;

import org.joda.time.DateTime;

/**
 * An event of the program for its event log, optionally about a file.
 */
@Entity
@Table(name = "event_log")
public final class EventLog extends BaseEntity {

    /**
     * Set to the current time by the public constructor and never changed afterwards.
     */
    @Column(nullable = false)
    private DateTime created;

    @Column(length = 2000)
    private String message;

    @Embedded
    private DBErrorMessage internalErrorMessage;

    @ManyToOne
    private BicsFile file;

    /**
     * No-argument constructor for JPA only.
     */
    private EventLog() {
    }

    public EventLog(String message) {
        this.created = DateTime.now();
        this.message = message;
    }


    public String getMessage() {
        return message;
    }

    public IErrorMessage getInternalErrorMessage() {
        // Null when never set or when the stored enum constant can no longer be resolved.
        return internalErrorMessage == null ? null : internalErrorMessage.getErrorMessage();
    }

    public void setInternalErrorMessage(IErrorMessage errorMessage) {
        // A null argument still creates an embedded object with both columns null, and the getter
        // then returns null.
        this.internalErrorMessage = new DBErrorMessage(errorMessage);
    }

    public void setFile(BicsFile file) {
        this.file = file;
    }
}
