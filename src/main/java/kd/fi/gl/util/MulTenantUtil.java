/*
 * Cross-tenant lookups: the tenant that owns an organization (a ctsy_orgtenant record, or the
 * current tenant of the request when the organization has none) and a tenant's name.
 */
package kd.fi.gl.util;

import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MulTenantUtil {

    private static final String ORG_TENANT = "ctsy_orgtenant";

    public static CtsyTenant getCtsyTenant(long orgId) {
        DynamicObject record = QueryServiceHelper.queryOne(ORG_TENANT, "tenantid,accountid", new QFilter("org", "=", orgId).toArray());
        if (record == null) {
            RequestContext context = RequestContext.get();
            return new CtsyTenant(context.getTenantId(), Long.parseLong(context.getAccountId()));
        }
        return new CtsyTenant(record.getString("tenantid"), record.getLong("accountid"));
    }

    /** The name a ctsy_orgtenant record gives the tenant, else its id. */
    public static String getTenantName(String tenantId, String accountId) {
        DynamicObject record = QueryServiceHelper.queryOne(ORG_TENANT, "tenantname",
                new QFilter("tenantid", "=", tenantId).and("accountid", "=", accountId).toArray());
        return record == null ? tenantId : record.getString("tenantname");
    }
}
