/*
 * Holds one address of the user's personal data as a JPA entity: organisation or person names,
 * postal and contact data, birth data, travel documents, and two enum sets. Each field has a plain
 * setter and getter with no checks. The function and purpose sets are each written to a single
 * column through the nested converters, which hand EnumSetConverter their enum class. The erased
 * flag and last-modified time go to PersonalEntity through the public constructor.
 */
package nl.raldarel.bics2.common.entity.personal;

import java.util.EnumSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.persistence.EnumSetConverter;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * An address of the user's personal data: an organisation or a person, with the identity data of a person on board.
 */
@Entity
@Table(name = "address")
public final class Address extends PersonalEntity {

    /**
     * AddressInfo sets this same string as the domain key when it builds an address from a voyage
     * document.
     */
    @Column
    private String identification;

    @Column
    private String organization;

    @Column
    private String familyName;

    @Column
    private String givenName;

    @Column
    private String gender;

    @Column
    private String street;

    @Column
    private String zipCode;

    @Column
    private String city;

    /**
     * Country of the postal address as a reference-data link, unlike countryOfBirth, which is free
     * text.
     */
    @ManyToOne
    private Country country;

    @Column
    private String telephone;

    @Column
    private String telefax;

    @Column
    private String emailAddress;

    @Column
    private String ediMailbox;

    @Column
    private String vatNumber;

    /**
     * The person's nationality, also a Country reference.
     */
    @ManyToOne
    private Country nationality;

    /**
     * Free text, not a Country reference like nationality and country.
     */
    @Column
    private String countryOfBirth;

    @Column
    private String placeOfBirth;

    /**
     * Date only, without time of day or zone.
     */
    @Column
    private LocalDate dateOfBirth;

    @Column
    private String rank;

    /**
     * Number of the person's passport; identityCard and seamansBook hold the other document
     * numbers side by side, so more than one can be filled.
     */
    @Column
    private String passport;

    @Column
    private String identityCard;

    @Column
    private String seamansBook;

    /**
     * Starts as an empty EnumSet, so a new address has no functions rather than null; the whole
     * set goes into one column through FunctionsConverter.
     */
    @Column
    @Convert(converter = FunctionsConverter.class)
    private Set<EAddressFunction> functions = EnumSet.noneOf(EAddressFunction.class);

    /**
     * Like functions, empty on creation and written to one column, here through PurposesConverter.
     */
    @Column
    @Convert(converter = PurposesConverter.class)
    private Set<EAddressPurpose> purposes = EnumSet.noneOf(EAddressPurpose.class);

    /**
     * No-argument constructor used by JPA when loading rows.
     */
    private Address() {
    }

    /**
     * Hands the erased flag and modification time to PersonalEntity.
     */
    public Address(boolean erased, DateTime lastModified) {
        super(erased, lastModified);
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTelefax(String telefax) {
        this.telefax = telefax;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEdiMailbox(String ediMailbox) {
        this.ediMailbox = ediMailbox;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public void setNationality(Country nationality) {
        this.nationality = nationality;
    }

    public void setCountryOfBirth(String countryOfBirth) {
        this.countryOfBirth = countryOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public void setDateOfBirth(LocalDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setSeamansBook(String seamansBook) {
        this.seamansBook = seamansBook;
    }

    /**
     * Keeps the caller's set object itself rather than copying it into an EnumSet.
     */
    public void setFunctions(Set<EAddressFunction> functions) {
        this.functions = functions;
    }

    public String getIdentification() {
        return identification;
    }

    public String getOrganization() {
        return organization;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getGender() {
        return gender;
    }

    public String getStreet() {
        return street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public Country getCountry() {
        return country;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTelefax() {
        return telefax;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEdiMailbox() {
        return ediMailbox;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public Country getNationality() {
        return nationality;
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public LocalDate getDateOfBirth() {
        return dateOfBirth;
    }

    public String getRank() {
        return rank;
    }

    public String getPassport() {
        return passport;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getSeamansBook() {
        return seamansBook;
    }

    /**
     * Returns the held set itself, so changes made through it change this address.
     */
    public Set<EAddressFunction> getFunctions() {
        return functions;
    }

    public Set<EAddressPurpose> getPurposes() {
        return purposes;
    }

    /**
     * Like setFunctions, keeps the caller's set object.
     */
    public void setPurposes(Set<EAddressPurpose> purposes) {
        this.purposes = purposes;
    }

    /**
     * Stores the functions of an address in one column.
     */
    public static final class FunctionsConverter extends EnumSetConverter<EAddressFunction> {
        /**
         * Passes the enum class explicitly, since the generic type argument is not available at
         * run time.
         */
        public FunctionsConverter() {
            super(EAddressFunction.class);
        }
    }

    /**
     * Stores the purposes of an address in one column.
     */
    public static final class PurposesConverter extends EnumSetConverter<EAddressPurpose> {
        /**
         * Same as FunctionsConverter, for EAddressPurpose.
         */
        public PurposesConverter() {
            super(EAddressPurpose.class);
        }
    }
}
