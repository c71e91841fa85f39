/*
 * Holds the mapped state shared by each reporting unit: its operational status, first reporting
 * point, update flag and CC e-mail list. Subclasses supply the message type and the dossier id.
 * The state and time accessors delegate to the OperationalStatus object. Because of that,
 * setOperationalStatus also moves the last-modified time to now, and a later setLastModified
 * overrides it.
 */
package nl.raldarel.bics2.common.entity.file;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.raldarel.bics2.common.persistence.StringListConverter;

import org.joda.time.DateTime;

/**
 * A part of a file that is reported with its own messages: the cargo voyage (ERINOT) or its persons (PAXLST). Its
 * state and times are kept in its {@link OperationalStatus}, which the DAO stores with it.
 */
@MappedSuperclass
public abstract class ReportingUnitEntity extends BaseEntity {

    /**
     * Each new unit gets its own status object in state PLANNED; no setter replaces the object, so
     * state changes go through its setValue.
     */
    @OneToOne(optional = false)
    private OperationalStatus operationalStatus = new OperationalStatus(EOperationalStatus.PLANNED);

    @ManyToOne
    private ReportingPoint firstReportingPoint;

    /**
     * Primitive, so a new unit starts with false and the column cannot hold null.
     */
    @Column(nullable = false)
    private boolean needsUpdate;

    /**
     * Written to one text column of at most 2000 characters through StringListConverter; starts as
     * an empty list rather than null.
     */
    @Column(length = 2000)
    @Convert(converter = StringListConverter.class)
    private List<String> ccEmailAddresses = new ArrayList<>();

    public abstract EMessageType getMessageType();

    public abstract int getDossierId();

    public OperationalStatus getOperationalStatus() {
        return operationalStatus;
    }

    /**
     * Changes the status object's state, which also stamps its last-modified time with now.
     */
    public void setOperationalStatus(EOperationalStatus value) {
        operationalStatus.setValue(value);
    }

    public ReportingPoint getFirstReportingPoint() {
        return firstReportingPoint;
    }

    public void setFirstReportingPoint(ReportingPoint firstReportingPoint) {
        this.firstReportingPoint = firstReportingPoint;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public List<String> getCcEmailAddresses() {
        return ccEmailAddresses;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so the caller's later changes show
     * up here.
     */
    public void setCcEmailAddresses(List<String> ccEmailAddresses) {
        this.ccEmailAddresses = ccEmailAddresses;
    }

    /**
     * Read through the status object; null until setCreateDateTime has been called.
     */
    public DateTime getCreateDateTime() {
        return operationalStatus.getCreateDateTime();
    }

    public void setCreateDateTime(DateTime createDateTime) {
        operationalStatus.setCreateDateTime(createDateTime);
    }

    public void setLastModified(DateTime lastModified) {
        operationalStatus.setLastModified(lastModified);
    }
}
