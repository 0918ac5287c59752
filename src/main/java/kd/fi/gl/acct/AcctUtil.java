/*
 * Account helpers of the open API: whether an organization is among those a user may use.
 */
package kd.fi.gl.acct;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.permission.api.HasPermOrgResult;

public class AcctUtil {

    /** A message when the organization is not among the permitted ones, else an empty string. */
    public static String checkPermByOrgId(String orgNumber, String permName, long orgId, HasPermOrgResult permOrgResult) {
        if (permOrgResult.hasAllOrgPerm() || permOrgResult.getHasPermOrgs().contains(orgId)) {
            return "";
        }
        return String.format(ResManager.loadKDString("组织“%1$s”没有“%2$s”权限。", "AcctUtil_0", "fi-gl-webapi"), orgNumber, permName);
    }
}
