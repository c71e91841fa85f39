package nl.raldarel.bics2.common.access.reference;

import nl.raldarel.bics2.common.ValidationException;

/**
 * Base of the refreshers that bring an entity's references to the newest reference data.
 */
public abstract class ReferenceDataRefresher {

    /**
     * The outcome of a refresh: validate() fails when a referenced entity is no longer in the
     * reference data.
     */
    public interface IRefreshResult {

        void validate() throws ValidationException;
    }
}
