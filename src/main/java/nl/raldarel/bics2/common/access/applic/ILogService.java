package nl.raldarel.bics2.common.access.applic;

/**
 * A log of one family for one requesting class.
 */
public interface ILogService {

    void info(String format, Object... args);

    void warn(String format, Object... args);
}
