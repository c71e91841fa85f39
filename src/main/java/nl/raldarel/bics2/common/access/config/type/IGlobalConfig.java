package nl.raldarel.bics2.common.access.config.type;

/**
 * A global config group, named by {@link GroupConfig}: its field initializers are the defaults, which
 * the group's JSON file in the data folder overrides.
 */
public interface IGlobalConfig {
}
