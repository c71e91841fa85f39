package nl.raldarel.bics2.applic.persistence.dao.file;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * <p>
 * Dao for accessing {@link GoodItem} data. For example to retrieve all {@link GoodItem}s in a {@link Consignment}.
 * </p>
 */
public final class GoodItemDao extends AbstractDao<GoodItem> {

    /**
     * This is the maximum number of keys per delete statement. For example, 250 items give three
     * statements with 100, 100 and 50 keys.
     */
    private static final int BULK_DELETE_SIZE = 100;

    /**
     * @param dataTx
     *            tx
     */
    public GoodItemDao(final IDataTx dataTx) {
        super(dataTx, GoodItem.class);
    }

    /**
     * Retrieves all {@link GoodItem} entities belonging to the given <em>consignment</em>.
     * @param consignment Consignment to get {@link GoodItem}s from
     * @return List with items
     */
    @NamedQuery(query = "select g from GoodItem g where g.consignment = :consignment")
    public List<GoodItem> findGoodsByConsignment(final Consignment consignment) {
        final Query<GoodItem> query = getNamedQuery(GoodItem.class);
        query.setParameter("consignment", consignment);
        return list(query);
    }

    /**
     * Performs a bulk delete, in batches of {@value #BULK_DELETE_SIZE} items
     * @param entities Entities
     */
    @Override
    public void delete(final Iterable<GoodItem> entities) {
        // Evict all items
        for (final GoodItem good : entities) {
            // The bulk HQL delete bypasses the session, so instances are evicted first. Otherwise
            // the session would still hold objects whose rows are gone.
            this.dataTx.getHibernateSession().evict(good);
        }

        // Delete them in bulks
        for (final List<GoodItem> goods : Iterables.partition(entities, BULK_DELETE_SIZE)) {
            if (!goods.isEmpty()) {
                bulkDelete(goods);
            }
        }
    }

    /**
     * This method performs a bulk delete for the given list of entities.
     *
     * @param goods
     *            the entities to delete.
     */
    private void bulkDelete(final List<GoodItem> goods) {
        // Convert the entity list to a primary key list to pass it to the query
        final List<Integer> keys = new ArrayList<>();
        for (final GoodItem g : goods) {
            keys.add(g.getPrimaryKey());
        }
        final String hqlDelete = "delete from GoodItem where primaryKey in (:keys)";
        final Query<?> query = this.dataTx.getHibernateSession().createQuery(hqlDelete);
        query.setParameterList("keys", keys);
        // This removes rows directly in the database. No Hibernate cascades run for the deleted
        // items.
        query.executeUpdate();
    }
}
