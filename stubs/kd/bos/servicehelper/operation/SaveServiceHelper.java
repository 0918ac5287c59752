/*
 * Stand-in for the platform's save service: writes each object to the in-memory store (and so to
 * the data file); a new object gets the next free id.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MemoryStore.save(object);
        }
        return objects;
    }
}
