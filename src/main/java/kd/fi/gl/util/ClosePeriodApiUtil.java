/*
 * Builds the context and the API result for period-closing calls in the gl application.
 * getCloseInfo reads the closing registration for bizapp "gl" and fills a ClosePeriodInfo from it
 * and from the registered form's metadata. buildFailResult and buildSuccessResult produce per-org
 * maps that buildResult folds into one CustomApiResult.
 */
package kd.fi.gl.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.constant.closeperiod.ClosePeriodInfo;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.exception.GLException;

public class ClosePeriodApiUtil {

    // 成功key
    private static final String SUCCESS_KEY = "success";

    // 核算组织key
    private static final String ORG_KEY = "org";

    // 操作结果key
    private static final String MESSAGE_KEY = "message";

    /**
     * 结帐API氛围信息
     */
    public static ClosePeriodInfo getCloseInfo() {
        ClosePeriodInfo closeInfo = new ClosePeriodInfo();
        closeInfo.setBizapp("gl");
        // 根据领域查询结账信息
        DynamicObject registerInfo = QueryServiceHelper.queryOne("bd_accountbookregister", String.join(",", "formid", "booktypefieldid"), new QFilter("bizapp", "=", closeInfo.getBizapp()).toArray());
        // Without a registration row for gl there is no form to read, so the call fails with a
        // GLException.
        if (registerInfo == null) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("该领域未注册结账信息，请联系技术支持协助注册后再使用。", "ClosePeriodApiUtil_0", "fi-gl-webapi"));
        } else {
            // 账簿类型字段名
            closeInfo.setTypeFieldName(registerInfo.getString("booktypefieldid"));
            // 单据formid
            closeInfo.setFormId(registerInfo.getString("formid"));
            // 获取核算组织字段的页面显示标签
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(closeInfo.getFormId());
            // The org field label comes from the registered form's "org" property, in the current
            // locale.
            LocaleString orgDisplayName = dataEntityType.getProperty(ORG_KEY).getDisplayName();
            closeInfo.setOrgFieldName(orgDisplayName.getLocaleValue());
            // 请求id
            closeInfo.setRequestId(RequestContext.get().getRequestId());
            return closeInfo;
        }
    }

    public static CustomApiResult<String> buildResult(List<Map<String, Object>> resultList, String successMessage) {
        boolean hasFail = false;
        int failCount = 0;
        int successCount = 0;
        StringBuilder errorMsgSb = new StringBuilder();
        for (Map<String, Object> result : resultList) {
            // A result without a success entry counts as a failure; the value must be a Boolean or
            // the cast throws.
            boolean success = (boolean) result.getOrDefault(SUCCESS_KEY, false);
            if (success) {
                successCount++;
            } else {
                hasFail = true;
                failCount++;
                // Each failure is appended as org:message, with no separator between orgs.
                errorMsgSb.append(result.getOrDefault(ORG_KEY, "")).append(":").append(result.getOrDefault(MESSAGE_KEY, ""));
            }
        }
        // Any failure returns code "500" with the counts followed by the messages; e.g. 3 results
        // with 1 failure give 3 operated, 2 succeeded, 1 failed. An empty list or all successes
        // return successMessage.
        if (hasFail) {
            String countMessage = ResManager.loadResFormat("共操作%1项，成功%2项，失败%3项。", "CloseInitBalanceApiHelper_4", "fi-gl-webapi", resultList.size(), successCount, failCount);
            return CustomApiResult.fail("500", countMessage + errorMsgSb);
        }
        return CustomApiResult.success(successMessage);
    }

    public static Map<String, Object> buildFailResult(String errorMessage, String orgNum) {
        Map<String, Object> result = new HashMap<>(8);
        // These keys are the ones buildResult reads back.
        result.put(SUCCESS_KEY, false);
        result.put(MESSAGE_KEY, errorMessage);
        result.put(ORG_KEY, orgNum);
        return result;
    }

    public static Map<String, Object> buildSuccessResult(String successMessage, String orgNum) {
        Map<String, Object> result = new HashMap<>(8);
        result.put(SUCCESS_KEY, true);
        result.put(MESSAGE_KEY, successMessage);
        result.put(ORG_KEY, orgNum);
        return result;
    }
}
