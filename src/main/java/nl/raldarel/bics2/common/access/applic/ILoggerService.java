package nl.raldarel.bics2.common.access.applic;

/**
 * Gives the log services of the application.
 */
public interface ILoggerService {

    ILogService getCommLogger(Class<?> requester);

    ILogService getUpdateLogger(Class<?> requester);
}
