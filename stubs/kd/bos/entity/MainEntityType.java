/*
 * Stand-in for the platform's entity metadata: the table an entity is a view of, its references to
 * other entities, the display names of its fields and the classes that run its operations, all read
 * from entity-metadata.json. An entity with no metadata is a plain table of the fields its rows hold.
 */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.MemoryStore;

public class MainEntityType extends DynamicObjectType {

    private final JSONObject metadata;

    public MainEntityType(String name, JSONObject metadata) {
        super(name);
        this.metadata = metadata;
    }

    public String getTableName() {
        return metadata.getString("table") == null ? getName() : metadata.getString("table");
    }

    /** The entity that a reference field points to, or null when the field is not a reference. */
    public String getReference(String field) {
        return section("references").getString(field);
    }

    public String getOperationClass(String operationKey) {
        return section("operations").getString(operationKey);
    }

    /** A field that is named in the metadata or held by a row of the entity; null otherwise. */
    public DynamicProperty getProperty(String name) {
        String displayName = section("displayNames").getString(name);
        if (displayName == null && MemoryStore.rows(this).stream().noneMatch(row -> row.containsKey(name))) {
            return null;
        }
        return new DynamicProperty(displayName == null ? name : displayName);
    }

    private JSONObject section(String key) {
        JSONObject section = metadata.getJSONObject(key);
        return section == null ? new JSONObject() : section;
    }
}
