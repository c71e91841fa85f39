package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A good that is not dangerous, known by its HS code.
 */
@Entity
@Table(name = "non_dangerous_good")
public final class NonDangerousGood extends ReferenceEntity implements IGood {

    @Column
    private String hsCode;

    private NonDangerousGood() {
    }

    public String getHsCode() {
        return hsCode;
    }
}
