/*
 * Holds the external release-notes URLs as plain string settings, one each for Dutch, English,
 * German and French, with a getter and a setter for each. The class is tagged as the global
 * configuration group "spa_external_resources", and each field carries a ScomDoc description.
 */
package nl.raldarel.bics2.applic.spa.support;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

@GroupConfig("spa_external_resources")
public final class SpaExternalResourcesConfig implements IGlobalConfig {

    /**
     * All four fields start as an empty string, so the getters return "" rather than null until a
     * setter stores another value.
     */
    @ScomDoc(value = "De externe URL naar de Nederlandse release notes.")
    private String releaseNotesNlUrl = "";

    @ScomDoc(value = "De externe URL naar de Engelse release notes.")
    private String releaseNotesEnUrl = "";

    @ScomDoc(value = "De externe URL naar de Duitse release notes.")
    private String releaseNotesDeUrl = "";

    @ScomDoc(value = "De externe URL naar de Franse release notes.")
    private String releaseNotesFrUrl = "";

    public String getReleaseNotesNlUrl() {
        return releaseNotesNlUrl;
    }

    /**
     * Setters store the value exactly as given, without any URL format check and without rejecting
     * null.
     */
    public void setReleaseNotesNlUrl(String releaseNotesNlUrl) {
        this.releaseNotesNlUrl = releaseNotesNlUrl;
    }

    public String getReleaseNotesEnUrl() {
        return releaseNotesEnUrl;
    }

    public void setReleaseNotesEnUrl(String releaseNotesEnUrl) {
        this.releaseNotesEnUrl = releaseNotesEnUrl;
    }

    public String getReleaseNotesDeUrl() {
        return releaseNotesDeUrl;
    }

    public void setReleaseNotesDeUrl(String releaseNotesDeUrl) {
        this.releaseNotesDeUrl = releaseNotesDeUrl;
    }

    public String getReleaseNotesFrUrl() {
        return releaseNotesFrUrl;
    }

    public void setReleaseNotesFrUrl(String releaseNotesFrUrl) {
        this.releaseNotesFrUrl = releaseNotesFrUrl;
    }
}
