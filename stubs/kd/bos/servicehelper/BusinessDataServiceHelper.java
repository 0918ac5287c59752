/*
 * Stand-in for the platform's business-data service over the in-memory store: objects come back
 * with their reference fields loaded as objects. There is no cache: the *FromCache calls read the
 * store as well.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * The selectFields argument is ignored here, so every stored field comes back with references
     * loaded, whereas the platform loads only the fields listed.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return MemoryStore.select(entityName, filters, true).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject loadSingle(Object pk, MainEntityType type) {
        return MemoryStore.find(type, pk, true);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        List<DynamicObject> objects = MemoryStore.select(entityName, filters, true);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        MemoryStore.select(entityName, filters, true).forEach(object -> objects.put(object.getPkValue(), object));
        return objects;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }
}
