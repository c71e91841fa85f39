package nl.raldarel.bics2.common.type;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.List;

/**
 * Version of the running software: a release number such as "6.0.0" or "6.0.0.17" (a qualifier
 * after '-' is no release part; the short release number is its first three parts) and the
 * build's time stamp.
 */
public final class VersionInfo {

    private final String releaseNr;
    private final String buildTimeStamp;

    public VersionInfo(String releaseNr, String buildTimeStamp) {
        this.releaseNr = releaseNr;
        this.buildTimeStamp = buildTimeStamp;
    }

    public String getReleaseNr() {
        return releaseNr;
    }

    public List<String> getReleaseParts() {
        return Splitter.on('.').splitToList(Splitter.on('-').split(releaseNr).iterator().next());
    }

    public String getShortReleaseNr() {
        List<String> parts = getReleaseParts();
        return Joiner.on('.').join(parts.subList(0, Math.min(3, parts.size())));
    }

    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
}
