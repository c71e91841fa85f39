package nl.raldarel.bics2.common.persistence.dao;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

/**
 * Data access of one entity class within a unit of work. A DAO method annotated with {@link NamedQuery} gets its
 * query through {@link #getNamedQuery} or {@link #getNamedUpdateQuery}.
 */
public abstract class AbstractDao<T> {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    protected final IDataTx dataTx;
    private final Class<T> entityClass;

    protected AbstractDao(IDataTx dataTx, Class<T> entityClass) {
        this.dataTx = dataTx;
        this.entityClass = entityClass;
    }

    /**
     * The query of the {@link NamedQuery} on the calling DAO method.
     */
    protected final <R> Query<R> getNamedQuery(Class<R> resultClass) {
        return dataTx.getHibernateSession().createQuery(findCallerQuery(), resultClass);
    }

    /**
     * The update or delete statement of the {@link NamedQuery} on the calling DAO method.
     */
    protected final Query<?> getNamedUpdateQuery() {
        return dataTx.getHibernateSession().createQuery(findCallerQuery());
    }

    private String findCallerQuery() {
        return WALKER.walk(frames -> frames
            .filter(f -> AbstractDao.class.isAssignableFrom(f.getDeclaringClass())
                && f.getDeclaringClass() != AbstractDao.class)
            .map(f -> {
                for (Method method : f.getDeclaringClass().getDeclaredMethods()) {
                    if (method.getName().equals(f.getMethodName())
                        && Arrays.equals(method.getParameterTypes(), f.getMethodType().parameterArray())
                        && method.isAnnotationPresent(NamedQuery.class)) {
                        return method.getAnnotation(NamedQuery.class).query();
                    }
                }
                return null;
            })
            .filter(query -> query != null)
            .findFirst())
            .orElseThrow(() -> new IllegalStateException("No @NamedQuery on the calling method of " + getClass()));
    }

    /**
     * Criteria on the records of this entity class that are in use: for domain entities those not erased.
     */
    @SuppressWarnings("deprecation")
    protected Criteria getActiveRecordsCriteria() {
        Criteria criteria = dataTx.getHibernateSession().createCriteria(entityClass);
        if (DomainEntity.class.isAssignableFrom(entityClass)) {
            criteria.add(Restrictions.eq("erased", false));
        }
        return criteria;
    }

    @SuppressWarnings("unchecked")
    public List<T> findAll() {
        return getActiveRecordsCriteria().list();
    }

    protected final <R> List<R> list(Query<R> query) {
        return query.list();
    }

    protected final <R> R uniqueResult(Query<R> query) {
        return query.uniqueResult();
    }

    public T findByPrimaryKey(int primaryKey) {
        return dataTx.getHibernateSession().get(entityClass, primaryKey);
    }

    public void save(T entity) {
        dataTx.getHibernateSession().save(entity);
    }

    public void saveOrUpdate(T entity) {
        dataTx.getHibernateSession().saveOrUpdate(entity);
    }

    public void update(T entity) {
        dataTx.getHibernateSession().update(entity);
    }

    public void delete(T entity) {
        dataTx.getHibernateSession().delete(entity);
    }

    public void delete(Iterable<T> entities) {
        for (T entity : entities) {
            delete(entity);
        }
    }
}
