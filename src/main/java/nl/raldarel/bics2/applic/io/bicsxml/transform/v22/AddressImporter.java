/*
 * Converts BicsXml address elements into stored Address entities and keeps each one under its XML
 * address id, so that elements read later, such as hulls, can resolve an address reference by id.
 * Each element becomes an AddressInfo that is handed to the PersonalDataImporter, and the map
 * keeps the Address it returns. Lookups only see this in-memory map, so importAddress must run for
 * an address before getAddress asks for it. Country, country of birth and nationality are resolved
 * by country code through the import query service.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import com.google.common.base.Strings;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import nl.bics.xml.v22.BXAddress;
import nl.bics.xml.v22.CountryType;
import nl.raldarel.bics2.applic.io.IImportQueryService;
import nl.raldarel.bics2.applic.io.PersonalDataImporter;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXImportHelper;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.AddressInfo;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.util.type.DateFormatConverter;

class AddressImporter {

    private final PersonalDataImporter personalDataHandler;
    private final IImportQueryService referenceQueryService;

    /**
     * Filled only by importAddress. A repeated addressId overwrites the earlier entry, so later
     * lookups return the address imported last under that id.
     */
    private final Map<BigInteger, Address> addresses = new HashMap<>();

    AddressImporter(PersonalDataImporter personalDataHandler, IImportQueryService referenceQueryService) {
        this.personalDataHandler = personalDataHandler;
        this.referenceQueryService = referenceQueryService;
    }

    void importAddress(final BXAddress bxAddress) throws BicsXmlException {
        Address address = personalDataHandler.importAddress(createAddressInfo(bxAddress));
        addresses.put(bxAddress.getAddressId(), address);
    }

    Address getAddress(final BigInteger addressId, String errorMessage) throws BicsXmlException {
        // A null id stands for an absent reference and returns null without a lookup. A non-null
        // id that was never imported gives a null map entry, which goes to checkPresent along with
        // the caller's message and the id.
        if (addressId == null) {
            return null;
        }
        return BXImportHelper.checkPresent(addresses.get(addressId), errorMessage, addressId);
    }

    private AddressInfo createAddressInfo(final BXAddress bxAddress) throws BicsXmlException {
        final AddressInfo addressInfo = new AddressInfo(bxAddress.getIdentification());
        addressInfo.setFamilyName(bxAddress.getFamilyName());
        addressInfo.setGivenName(bxAddress.getGivenName());
        addressInfo.setGender(bxAddress.getGender());
        addressInfo.setOrganization(bxAddress.getOrganisation());
        addressInfo.setStreet(bxAddress.getStreet());
        addressInfo.setCity(bxAddress.getCity());

        if (bxAddress.getCountry() != null) {
            final Country country = BXImportHelper.checkPresent(findCountry(bxAddress.getCountry()), "unknown country", bxAddress.getCountry().getCountryCode());
            addressInfo.setCountry(country);
        }
        // Country and nationality keep the Country entity, but for the country of birth only the
        // UN code string is stored.
        if (bxAddress.getCountryOfBirth() != null) {
            // the country of birth needs to be translated to UN country code
            Country country = BXImportHelper.checkPresent(findCountry(bxAddress.getCountryOfBirth()), "unknown country of birth", bxAddress.getCountryOfBirth().getCountryCode());
            addressInfo.setCountryOfBirth(country.getUNCountryCode());
        }
        addressInfo.setEdiMailbox(bxAddress.getEdiMailbox());
        addressInfo.setEmail(bxAddress.getEMail());
        addressInfo.setTelephone(getTelephone(bxAddress));
        addressInfo.setTelefax(bxAddress.getFax());
        addressInfo.setVatNumber(getVatNumber(bxAddress));
        addressInfo.setRank(bxAddress.getRank());
        addressInfo.setZipCode(bxAddress.getPostalCode());
        addressInfo.setPlaceOfBirth(bxAddress.getPlaceOfBirth());
        addressInfo.setDateOfBirth(DateFormatConverter.toJodaLocalDate(bxAddress.getDateOfBirth()));

        if (bxAddress.getNationality() != null) {
            Country nationality = BXImportHelper.checkPresent(findCountry(bxAddress.getNationality()), "Unknown nationality", bxAddress.getNationality().getCountryCode());
            addressInfo.setNationality(nationality);
        }

        // The function field is a bit mask decoded by FunctionConverter; when it is absent, the
        // functions are left unset.
        if (bxAddress.getFunction() != null) {
            addressInfo.setFunctions(FunctionConverter.fromInteger(bxAddress.getFunction()));
        }

        addressInfo.setPassport(bxAddress.getPassport());
        addressInfo.setIdentityCard(bxAddress.getIdentityCard());
        addressInfo.setSeamansBook(bxAddress.getSeamansBook());

        return addressInfo;
    }

    /**
     * Phone wins. The mobile number is used only when phone is null or empty, and then it is
     * returned even if it is null as well.
     */
    private String getTelephone(final BXAddress bxAddress) {
        return Strings.isNullOrEmpty(bxAddress.getPhone()) ? bxAddress.getMobile() : bxAddress.getPhone();
    }

    /**
     * Same fallback as for the telephone: a null or empty VAT number is replaced by the invoice
     * number.
     */
    private String getVatNumber(final BXAddress bxAddress) {
        if (Strings.isNullOrEmpty(bxAddress.getVATNumber())) {
            return bxAddress.getInvoiceNumber();
        }
        return bxAddress.getVATNumber();
    }

    /**
     * Only the code of the CountryType is used for the lookup and its name is ignored; the callers
     * check the result with checkPresent.
     */
    private Country findCountry(CountryType country) {
        return referenceQueryService.findCountryByCode(country.getCountryCode());
    }

}
