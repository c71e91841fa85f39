package nl.raldarel.bics2.applic.logging;

import nl.raldarel.bics2.common.access.applic.ILogService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of one family for one requesting class: its logger is named "family.requester", so the log
 * configuration can route each family to its own file.
 */
public final class ApplicLogService implements ILogService {

    private final Logger logger;

    public ApplicLogService(String family, Class<?> requester) {
        this.logger = LoggerFactory.getLogger(family + "." + requester.getName());
    }

    @Override
    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    @Override
    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }
}
