package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A traffic centre that voyages report to, known by its traffic centre id as domain key, with the provider that
 * receives its messages.
 */
@Entity
@Table(name = "reporting_point")
public final class ReportingPoint extends ReferenceEntity {

    @Column
    private String providerId;

    private ReportingPoint() {
    }

    public String getProviderId() {
        return providerId;
    }
}
