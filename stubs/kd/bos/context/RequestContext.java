/*
 * Stand-in for the platform's request context: one per request, held by the calling thread. The
 * open-API host (or a test) starts it with create; it carries the request id, client, login IP,
 * user, tenant and account, and is Serializable so that callers can carry it as Base64.
 */
package kd.bos.context;

import java.io.Serializable;
import java.util.UUID;

public class RequestContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String requestId = UUID.randomUUID().toString();

    private final long userId;

    private String client = "openapi";

    private String loginIP = "127.0.0.1";

    private final String tenantId = System.getProperty("tenant.id", "local");

    private final String accountId = System.getProperty("tenant.accountid", "1");

    private RequestContext(long userId) {
        this.userId = userId;
    }

    /** Starts the context of a new request for the given user on the calling thread. */
    public static RequestContext create(long userId) {
        RequestContext context = new RequestContext(userId);
        CURRENT.set(context);
        return context;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        return CURRENT.get() == null ? create(0L) : CURRENT.get();
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
