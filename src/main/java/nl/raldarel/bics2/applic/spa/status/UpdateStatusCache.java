/*
 * Remembers, per update engine, the last status seen and when it changed, so callers can ask
 * whether anything changed after a given time. Both public methods synchronize on the cache.
 */
package nl.raldarel.bics2.applic.spa.status;

import java.util.HashMap;
import java.util.Map;

import nl.raldarel.bics2.api.model.EUpdateStatus;

import org.joda.time.DateTime;

/**
 * Cache to hold different updates ({@link EUpdateEngine}) and their {@link UpdateStatus}.
 */
public final class UpdateStatusCache {

    /**
     * Update engines whose status is cached.
     */
    enum EUpdateEngine {
        RDS, ARM
    }

    private final Map<EUpdateEngine, UpdateStatus> cache = new HashMap<>();

    public synchronized void update(EUpdateEngine engine, EUpdateStatus status) {
        UpdateStatus cachedStatus = retrieveUpdateStatus(engine);

        // The time is stamped only when the status differs from the stored one. A fresh entry
        // starts with a null status, so a first call with a null status stores nothing.
        if (cachedStatus.getLastStatus() != status) {
            cachedStatus.setLastModificationDateTime(DateTime.now());
            cachedStatus.setLastStatus(status);
            cache.put(engine, cachedStatus);
        }
    }

    private UpdateStatus retrieveUpdateStatus(EUpdateEngine engine) {
        if (cache.containsKey(engine)) {
            return cache.get(engine);
        }
        // The fresh entry is not stored here; update puts it in the map only after a change.
        return new UpdateStatus();
    }

    public synchronized boolean isModifiedSince(DateTime since) {
        for (final UpdateStatus status : cache.values()) {
            // The comparison is strict: a change at 10:05 with since 10:00 returns true, while a
            // change at exactly 10:00 does not. An empty cache returns false.
            if (status.getLastModificationDateTime().isAfter(since)) {
                return true;
            }
        }
        return false;
    }
}
