/*
 * Translates operational status enum values to and from their XML text form through one fixed
 * bidirectional table. It is exposed as a Guava Converter, so callers can convert both ways
 * without keeping two maps in step.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import com.google.common.base.Converter;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Maps;

import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

/**
 * Converter class for operational status.
 */
public final class OperationalStatusConverter {

    /**
     * The ImmutableBiMap builder fails at class load on a repeated key or a repeated text value,
     * which keeps the reverse lookup unambiguous. For example, ACTIVE_REPORTING_MODIFY becomes
     * "REPORTING_MODIFICATION", and that text converts back to it.
     */
    private static final ImmutableBiMap<EOperationalStatus, String> MAP = //
        ImmutableBiMap.<EOperationalStatus, String> builder()//
            .put(EOperationalStatus.PLANNED, "PLANNED")//
            .put(EOperationalStatus.ACTIVE_REPORTED, "REPORTED")//
            .put(EOperationalStatus.ACTIVE_UNREPORTED, "UNREPORTED")//
            .put(EOperationalStatus.ACTIVE_REPORTING_NEW, "REPORTING_NEW")//
            .put(EOperationalStatus.ACTIVE_REPORTING_MODIFY, "REPORTING_MODIFICATION")//
            .put(EOperationalStatus.ACTIVE_REPORTING_CANCEL, "REPORTING_CANCELLATION")//
            .put(EOperationalStatus.ACTIVE_REPORTING_END, "REPORTING_END")//
            .put(EOperationalStatus.ACTIVE_REPORTING_INTERRUPTION, "REPORTING_INTERRUPTION")//
            .put(EOperationalStatus.ACTIVE_REPORTING_RESTART, "REPORTING_RESTART")//
            .put(EOperationalStatus.ACTIVE_REPORTED_END, "REPORTED_END")//
            .put(EOperationalStatus.ACTIVE_REPORTED_INTERRUPTED, "REPORTED_INTERRUPTION")//
            .put(EOperationalStatus.ACTIVE_CANCELED, "CANCELED")//
            .put(EOperationalStatus.ARCHIVED, "ARCHIVED")//
            .put(EOperationalStatus.DELETED, "")//
            .build();

    private OperationalStatusConverter() {
        // Hide the constructor
    }

    /**
     * Each call wraps the same shared map. The converter throws IllegalArgumentException for a
     * status or text that is not in the table, and it passes null through as null.
     */
    public static Converter<EOperationalStatus, String> create() {
        return Maps.asConverter(MAP);
    }
}
