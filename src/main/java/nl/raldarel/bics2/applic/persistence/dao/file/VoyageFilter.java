package nl.raldarel.bics2.applic.persistence.dao.file;

import java.util.Collection;
import java.util.Collections;

import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

import org.joda.time.DateTime;

/**
 * <p>
 * Filter class used by {@link BicsFileDao} to retrieve a list of BicsFiles. Arguments can be <em>null</em>, which results in
 * omitting this argument in the query.
 * </p>
 */
public final class VoyageFilter {

    /** Filter on start date/time */
    private DateTime startDateTime;

    /** Filter on end date/time */
    private DateTime endDateTime;

    /** Filter on location SRS code */
    private String locationSrsCode;

    /** Hull domain key used in vessel hull */
    private String hullDomainKey;

    /** Id code for a certain good item */
    private String goodIdCode;

    /** Filter on user (username notation) */
    private String username;

    /** no operational status filter by default */
    private Collection<EOperationalStatus> operationalStatuses = Collections.emptyList();

    /** @return start date/time (filter) */
    public DateTime getStartDateTime() {
        // In the query this is compared against the latest waypoint eta of the file, which must be
        // at or after it.
        return startDateTime;
    }

    /** @param startDateTime start date/time (filter) */
    public void setStartDateTime(final DateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    /** @return end date/time (filter) */
    public DateTime getEndDateTime() {
        // In the query this is compared against the earliest waypoint etd of the file, which must
        // be at or before it.
        return endDateTime;
    }

    /** @param endDateTime end date/time (filter) */
    public void setEndDateTime(final DateTime endDateTime) {
        this.endDateTime = endDateTime;
    }

    /** @return SRS code (filter) */
    public String getLocationSrsCode() {
        // A file matches when any of its waypoints has exactly this SRS code.
        return locationSrsCode;
    }

    /** @param locationSrsCode SRS code (filter) */
    public void setLocationSrsCode(final String locationSrsCode) {
        this.locationSrsCode = locationSrsCode;
    }

    /** @return hull domain key (filter) */
    public String getHullDomainKey() {
        // A voyage matches when any vessel in its convoy has a hull with this domain key.
        return hullDomainKey;
    }

    /** @param hullDomainKey Hull domain key (filter) */
    public void setHullDomainKey(final String hullDomainKey) {
        this.hullDomainKey = hullDomainKey;
    }

    /** @return username (filter) */
    public String getUsername() {
        // This is compared for equality with the user of the file.
        return username;
    }

    /** @param username Username (filter) */
    public void setUsername(final String username) {
        this.username = username;
    }

	/**
	 * @return the goodIdCode
	 */
	public String getGoodIdCode() {
		// A file matches when a good item in one of its consignments has this value as either its
		// non-dangerous HS code or its dangerous ADNR code.
		return goodIdCode;
	}

	/**
	 * @param goodIdCode the goodIdCode to set
	 */
	public void setGoodIdCode(String goodIdCode) {
		this.goodIdCode = goodIdCode;
	}

    /**
     * @param operationalStatuses list of operationalstates to filter on (filter)
     */
    public void setOperationalStatuses(final Collection<EOperationalStatus> operationalStatuses) {
        // Null is accepted. getFilteredVoyages treats null and empty alike as all statuses, and
        // getFilteredArchivedVoyages ignores this value.
        this.operationalStatuses = operationalStatuses;
    }

    /**
     * @return list of operationalstatus
     */
    public Collection<EOperationalStatus> getOperationalStatuses() {
        return operationalStatuses;
    }

}
