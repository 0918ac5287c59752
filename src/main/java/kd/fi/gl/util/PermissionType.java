/*
 * Permissions the general-ledger open API checks. API: calling the open API, granted in app "gl"
 * on entity gl_openapi with permission item "openapi_query" (shown as 开放接口查询).
 */
package kd.fi.gl.util;

public enum PermissionType {
    API("gl", "gl_openapi", "openapi_query", "开放接口查询");

    private final String appId;

    private final String entity;

    private final String permItem;

    private final String name;

    PermissionType(String appId, String entity, String permItem, String name) {
        this.appId = appId;
        this.entity = entity;
        this.permItem = permItem;
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public String getEntity() {
        return entity;
    }

    public String getPermItem() {
        return permItem;
    }

    public String getName() {
        return name;
    }
}
