package nl.raldarel.bics2.applic.soapservice;

/**
 * What a caller adds to a reported message: the reporting point to resend to and the cancellation.
 */
public final class AMAdditionalMessageInfo {

    private String firstReportingPointId;
    private AMCancellationInfo cancellationInfo;

    public String getFirstReportingPointId() {
        return firstReportingPointId;
    }

    public AMCancellationInfo getCancellationInfo() {
        return cancellationInfo;
    }
}
