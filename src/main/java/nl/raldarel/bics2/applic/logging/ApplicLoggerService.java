package nl.raldarel.bics2.applic.logging;

import nl.raldarel.bics2.common.access.applic.ELogType;
import nl.raldarel.bics2.common.access.applic.ILogService;
import nl.raldarel.bics2.common.access.applic.ILoggerService;

public final class ApplicLoggerService implements ILoggerService {

    /** {@inheritDoc} */
    @Override
    public ILogService getCommLogger(final Class<?> requester) {
        // A new log service is created on every call. The getters differ only in the log type
        // family they pass.
        return new ApplicLogService(ELogType.COMMUNICATION.family(), requester);
    }

    /**
     * Get the update logger for the given requester.
     *
     * @param requester
     *            the requesting class
     * @return the update logger
     */
    public ILogService getUpdateLogger(final Class<?> requester) {
        return new ApplicLogService(ELogType.UPDATE.family(), requester);
    }

}
