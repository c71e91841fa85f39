/*
 * Holds one hull of the user's personal data as a JPA entity: name, identification through the
 * embedded HullUid, call sign, type, transport mode, fuel and what it carries. It also holds
 * registration data, the owner address and the dimensions. Enums are stored by constant name, and
 * countries, locations, vessel types and the owner are many-to-one links. The measures are boxed
 * so that null means not given. The code list and identification are read through the HullUid and
 * are null when none is set.
 */
package nl.raldarel.bics2.common.entity.personal;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * A hull (ship) of the user's personal data. Weights in kg, lengths in cm.
 */
@Entity
@Table(name = "hull")
public final class Hull extends PersonalEntity {

    @Column
    private String name;

    /**
     * Embedded, so its columns live in the hull table; no getter returns the whole object, only
     * getCodeList and getIdentification.
     */
    @Embedded
    private HullUid hullUid;

    @Column
    private String callSign;

    /**
     * Link to a VesselType of the reference data, nullable.
     */
    @ManyToOne
    private VesselType type;

    /**
     * Stored by constant name, not by the UN/ECE code held in the enum.
     */
    @Enumerated(EnumType.STRING)
    @Column
    private ETransportMode mode;

    /**
     * Stored by constant name too, so the column holds DIESEL rather than the document code DSL.
     */
    @Enumerated(EnumType.STRING)
    @Column
    private EFuelType fuelType;

    /**
     * Null until set; HullInfo never fills it, so hulls built from documents keep null here.
     */
    @Enumerated(EnumType.STRING)
    @Column
    private EHullTransportSelection transportSelection;

    /**
     * Flag state as a Country reference; HullInfo fills it from the document's country of
     * registration.
     */
    @ManyToOne
    private Country nationality;

    @ManyToOne
    private Location placeOfRegistration;

    @Column
    private LocalDate dateOfRegistration;

    /**
     * Owner as a link to another stored address of the personal data.
     */
    @ManyToOne
    private Address ownerAddress;

    /**
     * Kilograms; Long so that null means not given, for example 1500 t is 1500000.
     */
    @Column
    private Long cargoCapacityKg;

    @Column
    private Long deadWeightKg;

    /**
     * Boxed so the column can hold null for not given, apart from true and false.
     */
    @Column
    private Boolean doubleWalled;

    /**
     * Centimetres, like the other Integer measures that follow; for example 110 m is 11000.
     */
    @Column
    private Integer lengthCm;

    @Column
    private Integer widthCm;

    @Column
    private Integer heightCm;

    @Column
    private Integer maxDraughtCm;

    @Column
    private Integer lengthBowToBridgeCm;

    /**
     * No-argument constructor used by JPA when loading rows.
     */
    private Hull() {
    }

    /**
     * Hands the erased flag and modification time to PersonalEntity.
     */
    public Hull(boolean erased, DateTime lastModified) {
        super(erased, lastModified);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHullUid(HullUid hullUid) {
        this.hullUid = hullUid;
    }

    /**
     * Returns null when no HullUid is set, otherwise the code list held by it.
     */
    public EHullCode getCodeList() {
        return hullUid == null ? null : hullUid.getCodeList();
    }

    /**
     * Same null check as getCodeList, for the identification number.
     */
    public String getIdentification() {
        return hullUid == null ? null : hullUid.getIdentification();
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public VesselType getType() {
        return type;
    }

    public void setType(VesselType type) {
        this.type = type;
    }

    public void setMode(ETransportMode mode) {
        this.mode = mode;
    }

    public void setFuelType(EFuelType fuelType) {
        this.fuelType = fuelType;
    }

    public void setTransportSelection(EHullTransportSelection transportSelection) {
        this.transportSelection = transportSelection;
    }

    public EHullTransportSelection getTransportSelection() {
        return transportSelection;
    }

    public void setNationality(Country nationality) {
        this.nationality = nationality;
    }

    public void setPlaceOfRegistration(Location placeOfRegistration) {
        this.placeOfRegistration = placeOfRegistration;
    }

    public void setDateOfRegistration(LocalDate dateOfRegistration) {
        this.dateOfRegistration = dateOfRegistration;
    }

    public void setOwnerAddress(Address ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public Long getCargoCapacityKg() {
        return cargoCapacityKg;
    }

    public void setCargoCapacityKg(Long cargoCapacityKg) {
        this.cargoCapacityKg = cargoCapacityKg;
    }

    public void setDeadWeightKg(Long deadWeightKg) {
        this.deadWeightKg = deadWeightKg;
    }

    public void setDoubleWalled(Boolean doubleWalled) {
        this.doubleWalled = doubleWalled;
    }

    public void setLengthCm(Integer lengthCm) {
        this.lengthCm = lengthCm;
    }

    public void setWidthCm(Integer widthCm) {
        this.widthCm = widthCm;
    }

    public void setHeightCm(Integer heightCm) {
        this.heightCm = heightCm;
    }

    public void setMaxDraughtCm(Integer maxDraughtCm) {
        this.maxDraughtCm = maxDraughtCm;
    }

    public void setLengthBowToBridgeCm(Integer lengthBowToBridgeCm) {
        this.lengthBowToBridgeCm = lengthBowToBridgeCm;
    }

    public String getCallSign() {
        return callSign;
    }

    public ETransportMode getMode() {
        return mode;
    }

    public EFuelType getFuelType() {
        return fuelType;
    }

    public Country getNationality() {
        return nationality;
    }

    public Location getPlaceOfRegistration() {
        return placeOfRegistration;
    }

    public LocalDate getDateOfRegistration() {
        return dateOfRegistration;
    }

    public Address getOwnerAddress() {
        return ownerAddress;
    }

    public Long getDeadWeightKg() {
        return deadWeightKg;
    }

    public Boolean getDoubleWalled() {
        return doubleWalled;
    }

    public Integer getLengthCm() {
        return lengthCm;
    }

    public Integer getWidthCm() {
        return widthCm;
    }

    public Integer getHeightCm() {
        return heightCm;
    }

    public Integer getMaxDraughtCm() {
        return maxDraughtCm;
    }

    public Integer getLengthBowToBridgeCm() {
        return lengthBowToBridgeCm;
    }
}
