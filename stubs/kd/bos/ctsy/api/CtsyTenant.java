/*
 * Stand-in for the platform's cross-tenant record: the tenant and account that own an organization.
 */
package kd.bos.ctsy.api;

public class CtsyTenant {

    private final String tenantId;

    private final long accountId;

    public CtsyTenant(String tenantId, long accountId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public long getAccountId() {
        return accountId;
    }
}
