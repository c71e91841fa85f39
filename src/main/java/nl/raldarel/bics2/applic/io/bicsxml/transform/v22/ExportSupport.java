/*
 * Builds BicsXml v22 export elements from BICS entities: the message block for a reporting unit,
 * covering its first reporting point, status and last sent message, plus location and country
 * types. The language and both query services are fixed at construction, so every name or synonym
 * produced by one instance is in the same language. Each name passes through BXHelper.truncate
 * with a maximum length for its kind before it is written.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import java.util.Collection;

import nl.bics.xml.v22.CountryType;
import nl.bics.xml.v22.LocationType;
import nl.bics.xml.v22.MessageType;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXHelper;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.IGood;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.PackingType;
import nl.raldarel.bics2.common.entity.refdata.Provider;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.refdata.VesselType;
import nl.raldarel.bics2.common.util.type.DateFormatConverter;

/**
 * Common (re)mappings and (re)conversions needed for BicsXML.
 * Used when exporting data from BICS.
 */
final class ExportSupport {
    /**
     * Maximum lengths handed to BXHelper.truncate, one per kind of name; each getName and
     * getSynonym method picks one of them.
     */
    private static final int PACKING_TYPE_NAME_LENGTH = 50;
    private static final int GOOD_NAME_LENGTH = 70;
    private static final int GOOD_SYNONYM_LENGTH = 255;
    private static final int VESSEL_TYPE_NAME_LENGTH = 50;
    private static final int LOCATION_NAME_LENGTH = 70;
    private static final int COUNTRY_NAME_LENGTH = 50;
    private final ELanguage language;
    private final IReferenceQueryService referenceQuery;
    private final IFileQueryFacade fileQueryFacade;

    ExportSupport(ELanguage language, IReferenceQueryService referenceQuery, IFileQueryFacade fileQueryFacade) {
        this.language = language;
        this.referenceQuery = referenceQuery;
        this.fileQueryFacade = fileQueryFacade;
    }

    /**
     * Reporting point code, provider id and provider name are filled only when the unit has a
     * first reporting point and the flag is true. The provider is fetched by that id, and its name
     * is set to null when no provider is found.
     */
    MessageType createMessage(final ReportingUnitEntity reportingUnitEntity, final boolean reportFirstReportingPoint) {
        final MessageType msg = new MessageType();
        final ReportingPoint frp = reportingUnitEntity.getFirstReportingPoint();
        if (frp != null && reportFirstReportingPoint) {
            msg.setReportingPointCode(frp.getDomainKey());
            msg.setProviderId(frp.getProviderId());
            Provider provider = referenceQuery.findProviderById(frp.getProviderId());
            msg.setProviderName(provider != null ? provider.getName() : null);
        }
        // The operational status is dereferenced without a check, so the unit must have one; its
        // value is converted by a fresh OperationalStatusConverter.
        msg.setStatus(OperationalStatusConverter.create().convert(reportingUnitEntity.getOperationalStatus().getValue()));
        final MessageSummary msgSummary = fileQueryFacade.findLastMessageSummaryForReportingUnit(reportingUnitEntity);
        // Sent time, response time and error fields come from the last message summary and stay
        // unset when the unit has none.
        if (msgSummary != null) {
            msg.setMessageSent(DateFormatConverter.toJavaTime(msgSummary.getSentOn()));
            msg.setResponseReceived(DateFormatConverter.toJavaTime(msgSummary.getResponseReceivedOn()));
            msg.setErrorCode(msgSummary.getErrorCode());
            msg.setErrorText(msgSummary.getErrorText());
        }
        msg.setExtraReceivers(createExtraReceivers(reportingUnitEntity.getCcEmailAddresses()));
        return msg;
    }

    /**
     * Returns null for an empty collection so the element is left out; otherwise it adds one
     * receiver per address, in iteration order. A null collection throws NullPointerException at
     * isEmpty.
     */
    private static MessageType.ExtraReceivers createExtraReceivers(final Collection<String> ccEmailAddresses) {
        if (ccEmailAddresses.isEmpty()) {
            return null;
        }

        final MessageType.ExtraReceivers extraReceivers = new MessageType.ExtraReceivers();
        for (String receiver : ccEmailAddresses) {
            extraReceivers.getReceivers().add(receiver);
        }
        return extraReceivers;
    }

    /**
     * Null in, null out. The location code is the domain key, and the name is the truncated name
     * in the instance's language.
     */
    LocationType createLocationType(final Location location) {
        if (location == null) {
            return null;
        }
        final LocationType locationType = new LocationType();
        locationType.setLocationCode(location.getDomainKey());
        locationType.setLocationName(getName(location));
        return locationType;
    }

    /**
     * Same pattern as for locations: null yields null, the domain key becomes the country code and
     * the name is cut to COUNTRY_NAME_LENGTH.
     */
    CountryType createCountryType(final Country country) {
        if (country == null) {
            return null;
        }
        final CountryType countryType = new CountryType();
        countryType.setCountryCode(country.getDomainKey());
        countryType.setCountryName(getName(country));
        return countryType;
    }

    String getName(final Country country) {
        return BXHelper.truncate(country.getName(language), COUNTRY_NAME_LENGTH);
    }

    String getName(final Location location) {
        return BXHelper.truncate(location.getName(language), LOCATION_NAME_LENGTH);
    }

    String getName(final VesselType type) {
        return BXHelper.truncate(type.getName(language), VESSEL_TYPE_NAME_LENGTH);
    }

    /**
     * Synonyms get the largest limit, GOOD_SYNONYM_LENGTH of 255, compared with 70 for good names.
     */
    String getSynonym(final DangerousGood dgGood) {
        return BXHelper.truncate(dgGood.getSynonym(language), GOOD_SYNONYM_LENGTH);
    }

    String getName(final IGood good) {
        return BXHelper.truncate(good.getName(language), GOOD_NAME_LENGTH);
    }

    String getName(final PackingType packingType) {
        return BXHelper.truncate(packingType.getName(language), PACKING_TYPE_NAME_LENGTH);
    }

}
