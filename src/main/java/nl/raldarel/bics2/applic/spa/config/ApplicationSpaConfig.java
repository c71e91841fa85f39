/*
 * Global configuration group "application_spa" with two settings and their defaults: the polling
 * timeout for SPA status changes, five seconds, and the maximum number of suggestions in the
 * reference data combobox, 50. Each setting is exposed through a getter.
 */
package nl.raldarel.bics2.applic.spa.config;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

import org.joda.time.Duration;

/**
 * {@link IGlobalConfig} for application SPA.
 */
@GroupConfig("application_spa")
public final class ApplicationSpaConfig implements IGlobalConfig {

	@ScomDoc("De time-out in seconden voor de SPA status changes polling.")
	private Duration pollingTimeout = Duration.standardSeconds(5);

	@ScomDoc("Het maximaal aantal suggesties in de referentiedata combobox.")
	private int maxSuggestions = 50;

	public Duration getPollingTimeout() {
		return this.pollingTimeout;
	}

	public int getMaxSuggestions() {
		return this.maxSuggestions;
	}

}
