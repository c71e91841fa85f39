package nl.raldarel.bics2.common.access.config;

/**
 * Administers the version of the global configs.
 */
public interface IConfigUpdateService {

    String getCurrentVersion();
}
