package nl.raldarel.bics2.common.entity.personal;

/**
 * What a hull transports.
 */
public enum EHullTransportSelection {
    CARGO,
    PASSENGERS
}
