/*
 * Pairs a consignment entity with its good items, so that validation and reporting can walk the
 * two together; the list is kept as it is passed in.
 */
package nl.raldarel.bics2.common.entity.compound;

import java.util.List;

import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.entity.file.GoodItem;

/**
 * A consignment with its good items.
 */
public final class CPConsignment {

    private final Consignment entity;
    /**
     * CargoVoyageValidator.validate checks each of these items for a hull, a good, a positive
     * weight and, where present, complete container data.
     */
    private final List<GoodItem> goodItems;

    public CPConsignment(Consignment entity, List<GoodItem> goodItems) {
        this.entity = entity;
        this.goodItems = goodItems;
    }

    public Consignment entity() {
        return entity;
    }

    public List<GoodItem> getGoodItems() {
        return goodItems;
    }
}
