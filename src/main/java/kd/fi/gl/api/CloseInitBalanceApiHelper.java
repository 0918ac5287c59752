/*
 * Exposes a POST endpoint that ends the initial account-balance phase for a list of organizations
 * under one book type. The entry method turns org numbers into ids and the book type number into
 * an id, then batchCloseInit runs closeInit once per org number, in request order. Each closeInit
 * returns a small map holding a success flag and a message, and the org number is added to it
 * afterwards. buildResult folds these maps into one API response, which succeeds only when every
 * org succeeded.
 */
package kd.fi.gl.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;

/**
 * 科目余额结束初始化
 *
 */
@ApiController(value = "gl", desc = "科目余额结束初始化")
public class CloseInitBalanceApiHelper {
    /**
     * log
     */
    private static final Log LOG = LogFactory.getLog(CloseInitBalanceApiHelper.class);

    /**
     * success
     */
    private static final String SUCCESS_KEY = "success";

    /**
     * org
     */
    private static final String ORG_KEY = "org";
    
    /**
     * message
     */
    private static final String MESSAGE_KEY = "message";

    /**
     * 科目余额结束初始化
     * 
     * @param orgNumList  组织编码列表
     * @param bookTypeNum 账簿类型编码
     * @return CustomApiResult
     */
    
    @ApiPostMapping(value = "/closeinit")
    public CustomApiResult<String> closeInitBalance(@ApiParam(value = "组织编码", example = "[\"53461\"]", required = true) List<String> orgNumList,
        @ApiParam(value = "账簿类型编码", example = "\"HY001\"", required = true) String bookTypeNum) {

        // 查询账簿类型
        long booksTypeId = 0L;
        // 查询组织信息
        Map<String, Long> orgNumToIdMap = new HashMap<>(8);
        // Org numbers not found in bos_org get no entry here. They later resolve to id 0 and are
        // reported as failures rather than stopping the whole request.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bos_org",
            "id, number",
            new QFilter[] {new QFilter("number", "in", orgNumList)}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                orgNumToIdMap.put(row.getString("number"), row.getLong("id"));
            }
        }
        // Only the first matching book type row is used. If none matches, booksTypeId stays 0 and
        // every org fails the id check in closeInit.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
            "bd_accountbookstype",
            "id",
            new QFilter[] {new QFilter("number", "=", bookTypeNum)}, null)) {
            if (dataSet.hasNext()) {
                booksTypeId = dataSet.next().getLong("id");
            }
        }
        // The caller's list is passed alongside the map, so each requested number yields exactly
        // one result, including unknown and repeated numbers.
        List<Map<String, Object>> resultList = batchCloseInit(orgNumList, orgNumToIdMap, booksTypeId);
        return buildResult(resultList);
    }

    /**
     * 返回结果构建
     * 
     * @param resultList 处理结果列表
     * @return CustomApiResult
     */
    private CustomApiResult<String> buildResult(List<Map<String, Object>> resultList) {
        boolean hasFail = false;
        int failCount = 0;
        int successCount = 0;
        StringBuilder errorMsgSb = new StringBuilder();
        for (Map<String, Object> result : resultList) {
            // A map without the success key counts as failed, since getOrDefault supplies false.
            boolean success = (boolean)result.getOrDefault(SUCCESS_KEY, false);
            if (success) {
                successCount++;
            } else {
                hasFail = true;
                failCount++;
                // Failure texts are joined with no separator between orgs, e.g. "A:msg1B:msg2".
                errorMsgSb.append(result.getOrDefault(ORG_KEY, "")).append(":")
                    .append(result.getOrDefault(MESSAGE_KEY, ""));
            }
        }
        // Any single failure turns the whole response into a fail with code "500", even if other
        // orgs were closed. For example, 3 orgs with 1 failure give a count sentence of total 3,
        // success 2, failed 1, followed by the error text. An empty list leaves hasFail false and
        // returns success.
        if (hasFail) {
            String countMessage = ResManager.loadResFormat("共操作%1项，成功%2项，失败%3项。",
                "CloseInitBalanceApiHelper_4", "fi-gl-webapi",
                resultList.size(), successCount, failCount);
            return CustomApiResult.fail("500", countMessage + errorMsgSb);
        } else {
            return CustomApiResult.success(
                ResManager.loadKDString("结束初始化成功。", "CloseInitBalanceApiHelper_2", "fi-gl-webapi"));
        }
    }

    /**
     * 批量结束科目余额初始化
     * 
     * @param orgNums      组织编码列表
     * @param orgNumToIdMap 组织编码与id映射
     * @param booksTypeId  账簿类型id
     * @return List Map<String, Object>
     */
    private List<Map<String, Object>> batchCloseInit(Collection<String> orgNums, Map<String, Long> orgNumToIdMap,
        long booksTypeId) {
        List<Map<String, Object>> resultList = new ArrayList<>(8);

        for (String orgNum : orgNums) {
            // An org number missing from the map becomes id 0, which closeInit rejects.
            Map<String, Object> result = closeInit(orgNumToIdMap.getOrDefault(orgNum, 0L), booksTypeId);
            // The org number is added here because the maps built by closeInit carry only the flag
            // and the message.
            result.put(ORG_KEY, orgNum);
            resultList.add(result);
        }

        return resultList;
    }

    /**
     * 结束科目余额初始化
     * 
     * @param orgId        组织id
     * @param booksTypeId  账簿类型id
     * @return Map<String,Object>
     */
    private Map<String, Object> closeInit(long orgId, long booksTypeId) {

        // Permission is checked first, so a user without the right gets the permission message
        // even when the org or book type was not found.
        if (!checkUserPermission(orgId)) {
            return buildFailResult(ResManager.loadKDString("无“科目余额初始化”的“结束初始化”权限，请联系管理员。",
                "CloseInitBalanceApiHelper_5", "fi-gl-webapi"));
        }
        
        if (orgId == 0 || booksTypeId == 0) {
            return buildFailResult(
                ResManager.loadKDString("组织或账簿类型为空。", "CloseInitBalanceApiHelper_0", "fi-gl-webapi"));
        }

        // Only the id is read here; the full gl_endinit object is loaded next for the operation.
        DynamicObject book = AccSysUtil.loadSingleBook(orgId, booksTypeId, "id");

        if (Objects.isNull(book)) {
            return buildFailResult(
                ResManager.loadKDString("请维护账簿信息。", "CloseInitBalanceApiHelper_1", "fi-gl-webapi"));
        }

        // The book is reloaded by its id as a gl_endinit entity, which is the entity the
        // closeinitbalance operation runs on.
        book = BusinessDataServiceHelper
            .loadSingle(book.getLong("id"), "gl_endinit");

        OperationResult result = OperationServiceHelper.executeOperate("closeinitbalance", "gl_endinit",
            new DynamicObject[] {book}, OperateOption.create());

        // On failure, the first message of the first validation error is preferred. The generic
        // failure text is used only when no such message exists.
        if (result.isSuccess()) {
            return buildSuccessResult(
                ResManager.loadKDString("结束初始化成功。", "CloseInitBalanceApiHelper_2", "fi-gl-webapi"));
        } else if (!result.getValidateResult().getValidateErrors().isEmpty()
            && !result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().isEmpty()) {
            return buildFailResult(result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0)
                .getMessage());
        } else {
            return buildFailResult(
                ResManager.loadKDString("结束初始化失败。", "CloseInitBalanceApiHelper_3", "fi-gl-webapi"));
        }
    }

    /**
     * 构建错误返回的结果
     * 
     * @param errorMessage 返回错误的消息
     * @return Map<String,Object>
     */
    private Map<String, Object> buildFailResult(String errorMessage) {
        // Both builders return mutable maps so that batchCloseInit can add the org key.
        Map<String, Object> result = new HashMap<>(8);
        result.put(SUCCESS_KEY, false);
        result.put(MESSAGE_KEY, errorMessage);
        return result;
    }

    /**
     * 构建成功返回的结果
     * 
     * @param successMessage 返回成功的消息
     * @return Map<String,Object>
     */
    private Map<String, Object> buildSuccessResult(String successMessage) {
        Map<String, Object> result = new HashMap<>(8);
        result.put(SUCCESS_KEY, true);
        result.put(MESSAGE_KEY, successMessage);
        return result;
    }
    
    /**
     * 检查用户是否有权限
     * @param orgId   组织
     * @return true 有权限
     */
    private boolean checkUserPermission(long orgId){
        Long currUserId = RequestContext.get().getCurrUserId();
        LOG.info("CloseInitBalanceApiHelper checkUserPermission currUserId：{}",currUserId);
        // The check passes only when the service returns exactly 1; any other value counts as
        // denied. It is made for the current user against the DIM_ORG dimension of the
        // gl_initbalance form in the gl app.
        return PermissionServiceHelper.checkPermission(currUserId,"DIM_ORG",orgId,
                "gl", "gl_initbalance",
                "4730fc9f000005ae") == 1;
    }
}
