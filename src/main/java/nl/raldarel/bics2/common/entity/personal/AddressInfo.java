/*
 * Collects one address read from a voyage document into a new Address, marked not erased and last
 * modified at creation time. The constructor sets both the identification and the domain key to
 * the given string. Each setter then writes straight through to that address. getAddress hands out
 * the same object, so setter calls made after it still change an address already handed out. No
 * purposes are set here, so the address keeps its empty purpose set.
 */
package nl.raldarel.bics2.common.entity.personal;

import java.util.Set;

import nl.raldarel.bics2.common.entity.refdata.Country;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The data of an address as a voyage document gives it, gathered into a new, not yet stored address keyed by its
 * identification.
 */
public final class AddressInfo {

    /**
     * Built together with this object, so its last-modified time is when the info was created, not
     * when the address is stored.
     */
    private final Address address = new Address(false, DateTime.now());

    public AddressInfo(String identification) {
        // The same string serves as identification and as domain key, so two documents with the
        // same identification give addresses with equal keys.
        address.setIdentification(identification);
        address.setDomainKey(identification);
    }

    public Address getAddress() {
        return address;
    }

    public void setFamilyName(String familyName) {
        address.setFamilyName(familyName);
    }

    public void setGivenName(String givenName) {
        address.setGivenName(givenName);
    }

    public void setGender(String gender) {
        address.setGender(gender);
    }

    public void setOrganization(String organization) {
        address.setOrganization(organization);
    }

    public void setStreet(String street) {
        address.setStreet(street);
    }

    public void setCity(String city) {
        address.setCity(city);
    }

    public void setCountry(Country country) {
        address.setCountry(country);
    }

    public void setCountryOfBirth(String countryOfBirth) {
        address.setCountryOfBirth(countryOfBirth);
    }

    public void setEdiMailbox(String ediMailbox) {
        address.setEdiMailbox(ediMailbox);
    }

    /**
     * Named setEmail here but fills the address's emailAddress field.
     */
    public void setEmail(String email) {
        address.setEmailAddress(email);
    }

    public void setTelephone(String telephone) {
        address.setTelephone(telephone);
    }

    public void setTelefax(String telefax) {
        address.setTelefax(telefax);
    }

    public void setVatNumber(String vatNumber) {
        address.setVatNumber(vatNumber);
    }

    public void setRank(String rank) {
        address.setRank(rank);
    }

    public void setZipCode(String zipCode) {
        address.setZipCode(zipCode);
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        address.setPlaceOfBirth(placeOfBirth);
    }

    public void setDateOfBirth(LocalDate dateOfBirth) {
        address.setDateOfBirth(dateOfBirth);
    }

    /**
     * Stores the Country reference given; the caller resolves the document's value to a Country
     * first.
     */
    public void setNationality(Country nationality) {
        address.setNationality(nationality);
    }

    /**
     * Passes the set object on unchanged; Address keeps it rather than copying.
     */
    public void setFunctions(Set<EAddressFunction> functions) {
        address.setFunctions(functions);
    }

    public void setPassport(String passport) {
        address.setPassport(passport);
    }

    public void setIdentityCard(String identityCard) {
        address.setIdentityCard(identityCard);
    }

    public void setSeamansBook(String seamansBook) {
        address.setSeamansBook(seamansBook);
    }
}
