/*
 * Permission look-ups of the open API for the current user of the request.
 */
package kd.fi.gl.util;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class InterfacePermissionService {

    /** The organizations on which the current user holds the permission. */
    public static HasPermOrgResult getAllPermOrgs(PermissionType type) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), type.getAppId(), type.getEntity(), type.getPermItem());
    }

    public static String getPermName(PermissionType type) {
        return type.getName();
    }
}
