/*
 * Stand-in for the platform's delete service: removes the rows with the given ids from the
 * in-memory store (and so from the data file); a null id is skipped.
 */
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;

public class DeleteServiceHelper {

    public static int delete(MainEntityType type, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            if (pk != null) {
                MemoryStore.delete(type, pk);
                count++;
            }
        }
        return count;
    }
}
