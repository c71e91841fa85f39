package nl.raldarel.bics2.common.access.reference;

/**
 * Maintains the personal data (hulls and addresses).
 */
public interface IPersonalDataService {

    void refreshPersonalData();
}
