package nl.raldarel.bics2.common.access.applic;

/**
 * The BICS2 system properties.
 */
public interface IBics2PropertiesService {

    String getPropertiesAsQueryString();
}
