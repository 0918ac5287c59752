/*
 * Stand-in for the platform's permission service. Grants are rows of the stand-in entity
 * perm_userperm (user, org - 0 for every org -, bizapp, entity, permitem); nothing is granted by
 * default.
 */
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    /** 1 when the user holds the permission item on the organization, else 0. */
    public static int checkPermission(Long userId, long orgId, String appId, String entityNum, String permItemId) {
        return grants(userId, appId, entityNum, permItemId).stream()
                .anyMatch(grant -> grant.getLong("org") == 0L || grant.getLong("org") == orgId) ? 1 : 0;
    }

    /** The same check; the organization is the only dimension this stand-in knows. */
    public static int checkPermission(Long userId, String dimType, long orgId, String appId, String entityNum, String permItemId) {
        return checkPermission(userId, orgId, appId, entityNum, permItemId);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgIds = grants(userId, appId, entityNum, permItemId).stream().map(grant -> grant.getLong("org")).collect(Collectors.toList());
        return new HasPermOrgResult(orgIds.contains(0L), orgIds);
    }

    private static List<DynamicObject> grants(long userId, String appId, String entityNum, String permItemId) {
        return MemoryStore.select("perm_userperm", new QFilter("user", "=", userId).and("bizapp", "=", appId)
                .and("entity", "=", entityNum).and("permitem", "=", permItemId).toArray(), false);
    }
}
