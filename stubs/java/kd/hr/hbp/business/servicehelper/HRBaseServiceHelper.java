// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: reads and writes one entity in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** A new row of the entity with its defaults. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Metadata.entityType(entityName));
    }

    /** The row by primary key, or null. */
    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    /** The first row by primary key or by filter (a QFilter or QFilter[]), or null. */
    public DynamicObject queryOne(String selectFields, Object pkOrFilters) {
        if (pkOrFilters instanceof QFilter || pkOrFilters instanceof QFilter[]) {
            return first(filters(pkOrFilters), null);
        }
        return Store.load(entityName, pkOrFilters);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object filters) {
        return first(filters(filters), null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(Object filters) {
        return first(filters(filters), null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters, null);
    }

    /** The rows with these primary keys; keys without a row are left out. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query(null, new QFilter("id", "in", pks).toArray(), null);
    }

    /** Stores the row (a new one gets an id) and returns its primary key. */
    public Object saveOne(DynamicObject row) {
        return Store.save(entityName, row);
    }

    public Object[] save(DynamicObject[] rows) {
        Object[] ids = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = Store.save(entityName, rows[i]);
        }
        return ids;
    }

    private static QFilter[] filters(Object filters) {
        return filters instanceof QFilter ? new QFilter[]{(QFilter) filters} : (QFilter[]) filters;
    }

    private DynamicObject first(QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.query(entityName, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
