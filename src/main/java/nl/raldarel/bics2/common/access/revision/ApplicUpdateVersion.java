package nl.raldarel.bics2.common.access.revision;

import com.google.common.collect.ImmutableMap;

import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * A newer software version that the update server offers, with the translation key of its
 * notification and its change log URL per language.
 */
public final class ApplicUpdateVersion {

    private final String version;
    private final boolean dismissable;
    private final String messageKey;
    private final ImmutableMap<ELanguage, String> changeLogs;

    public ApplicUpdateVersion(String version, boolean dismissable, String messageKey, ImmutableMap<ELanguage, String> changeLogs) {
        this.version = version;
        this.dismissable = dismissable;
        this.messageKey = messageKey;
        this.changeLogs = changeLogs;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public ImmutableMap<ELanguage, String> getChangeLogs() {
        return changeLogs;
    }
}
