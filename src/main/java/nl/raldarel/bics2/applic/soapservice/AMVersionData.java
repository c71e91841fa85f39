package nl.raldarel.bics2.applic.soapservice;

/**
 * The versions of the software and of the reference data.
 */
public final class AMVersionData {

    private AMVersionContainer software;
    private AMVersionContainer referenceData;

    public AMVersionData() {
    }

    public AMVersionData(AMVersionContainer software, AMVersionContainer referenceData) {
        this.software = software;
        this.referenceData = referenceData;
    }
}
