package nl.raldarel.bics2.common.access.config.type;

/**
 * A config that the program stores itself; a new instance until one is saved.
 */
public interface ILocalConfig {
}
