/*
 * Period-closing permission: the organizations on which the current user holds the close item
 * (entity gl_autocloseperiod, permission item "closeperiod" of the closing application).
 */
package kd.fi.gl.closeperiod;

import java.util.List;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.gl.constant.closeperiod.ClosePeriodInfo;

public class ClosePeriodUtils {

    /** The permitted organization ids; empty when every organization is permitted. */
    public static Optional<List<Long>> getHasClosePermOrgIds(ClosePeriodInfo closeInfo) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                closeInfo.getBizapp(), "gl_autocloseperiod", "closeperiod");
        return result.hasAllOrgPerm() ? Optional.empty() : Optional.of(result.getHasPermOrgs());
    }
}
