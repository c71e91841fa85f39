/*
 * The reporting unit of a file, reported with the ERINOT message type, which links the file to its
 * convoy. It carries the voyage number, the signalling, the hazardous goods status and an invoice
 * address. Its dossier id comes from the file, so the file must be set. CargoVoyageValidator
 * checks the number length, and checks signalling and hazardous status against the good items.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.voyage.ESignalling;

/**
 * The voyage of a file with its convoy, reported by ERINOT.
 */
@Entity
@Table(name = "cargo_voyage")
public final class CargoVoyage extends ReportingUnitEntity {

    /**
     * The file is required, and getDossierId dereferences it.
     */
    @ManyToOne(optional = false)
    private BicsFile file;

    @ManyToOne
    private Convoy convoy;

    /**
     * The column length of 35 matches MAX_VOYAGE_NUMBER_LENGTH in CargoVoyageValidator, which
     * rejects longer numbers before they reach the column.
     */
    @Column(length = 35)
    private String number;

    /**
     * This is required by validateSignalling as soon as any good item is dangerous.
     */
    @Enumerated(EnumType.STRING)
    @Column
    private ESignalling signalling;

    /**
     * When dangerous goods are present, NO_DANGEROUS_GOODS_ON_BOARD is rejected here as
     * "hazardousGoodsStatus".
     */
    @Enumerated(EnumType.STRING)
    @Column
    private EHazardousGoodsStatus hazardousGoodsStatus;

    @ManyToOne
    private Address invoiceAddress;

    /**
     * This no-argument constructor exists for JPA.
     */
    private CargoVoyage() {
    }

    public CargoVoyage(BicsFile file, Convoy convoy) {
        this.file = file;
        this.convoy = convoy;
    }

    @Override
    public EMessageType getMessageType() {
        // The message type is fixed and does not depend on the voyage's state.
        return EMessageType.ERINOT;
    }

    @Override
    public int getDossierId() {
        return file.getDossierId();
    }

    public BicsFile getFile() {
        return file;
    }

    public Convoy getConvoy() {
        return convoy;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ESignalling getSignalling() {
        return signalling;
    }

    public void setSignalling(ESignalling signalling) {
        this.signalling = signalling;
    }

    public EHazardousGoodsStatus getHazardousGoodsStatus() {
        return hazardousGoodsStatus;
    }

    public void setHazardousGoodsStatus(EHazardousGoodsStatus hazardousGoodsStatus) {
        this.hazardousGoodsStatus = hazardousGoodsStatus;
    }

    public Address getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(Address invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }
}
