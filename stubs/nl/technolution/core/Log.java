// Replaces nl.technolution.core.Log of the nl.technolution.core library, which no registry serves.
package nl.technolution.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger factory that names the logger after the calling class.
 */
public final class Log {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private Log() {
    }

    public static Logger getLogger() {
        return LoggerFactory.getLogger(WALKER.getCallerClass());
    }
}
