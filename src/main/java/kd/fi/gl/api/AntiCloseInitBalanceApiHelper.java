/*
 * Exposes a POST endpoint that reverses the end of opening-balance initialisation for one book
 * type across a list of organizations. The entry method turns organization numbers into ids and
 * the book-type number into an id, then loops over the requested numbers. For each one it checks
 * the caller's permission, finds the matching book and runs the framework operation on that book.
 * Each attempt yields a small map holding success, org and message, and these maps are merged into
 * one API result that succeeds only when every organization succeeded.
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;

/**
 * 科目余额-反结束初始化
 *
 */
@ApiController(value = "gl", desc = "科目余额反结束初始化")
public class AntiCloseInitBalanceApiHelper {

    private static final Log LOG = LogFactory.getLog(AntiCloseInitBalanceApiHelper.class);

    /**
     * These keys are shared by the per-organization result maps: the build*Result methods fill
     * success and message, batchAntiCloseInit adds org, and buildResult reads all three.
     */
    private static final String SUCCESS_KEY = "success";

    private static final String ORG_KEY = "org";

    private static final String MESSAGE_KEY = "message";

    @ApiPostMapping(value = "/anticloseinit")
    public CustomApiResult<String> antiCloseInitBalance(@ApiParam(value = "组织编码", example = "[\"53461\"]", required = true) List<String> orgNum,
                                                        @ApiParam(value = "账簿类型编码", example = "\"HY001\"", required = true) String bookTypeNum) {
        // Stays 0 when no book type has the given number, and antiCloseInit then fails every
        // organization with the "empty" message.
        long booksTypeId = 0;

        // 组织编码 / id关系映射
        DataSet orgDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bos_org", "id, number",
                new QFilter[] {new QFilter("number", QCP.in, orgNum)}, null);
        // Numbers with no match in bos_org are simply absent here, and batchAntiCloseInit falls
        // back to id 0 for them.
        Map<String, Long> orgNumToIdMap = new HashMap<>(8);
        while (orgDataSet.hasNext()) {
            Row row = orgDataSet.next();
            orgNumToIdMap.put(row.getString("number"), row.getLong("id"));
        }
        orgDataSet.close();

        // 账簿类型编码 id
        DataSet bookTypeDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accountbookstype",
                "id", new QFilter[] {new QFilter("number", QCP.equals, bookTypeNum)}, null);
        if (bookTypeDataSet.hasNext()) {
            // Only the first row is taken if several book types share the number.
            booksTypeId = bookTypeDataSet.next().getLong("id");
        }
        bookTypeDataSet.close();

        // 执行反结束初始化操作
        return buildResult(batchAntiCloseInit(orgNum, orgNumToIdMap, booksTypeId));
    }

    /**
     * 组装返回结果
     *
     * @param resultList 为每个组织制定的反结束初始化结果
     * @return 组装后的结果
     */
    private CustomApiResult<String> buildResult(List<Map<String, Object>> resultList) {
        boolean hasFail = false;
        int failCount = 0;
        int successCount = 0;
        StringBuilder errorMsgSb = new StringBuilder();
        for (Map<String, Object> result : resultList) {
            // A map with no success entry counts as a failure.
            boolean success = (boolean) result.getOrDefault(SUCCESS_KEY, false);
            if (success) {
                successCount++;
            } else {
                hasFail = true;
                failCount++;
                // Entries are joined with no separator between organizations, for example
                // "A:msg1B:msg2".
                errorMsgSb.append(result.getOrDefault(ORG_KEY, "")).append(":")
                        .append(result.getOrDefault(MESSAGE_KEY, ""));
            }
        }

        if (hasFail) {
            // For example, with 3 organizations of which 2 succeed, the placeholders become 3, 2
            // and 1, and the joined per-organization errors follow this summary.
            String countMessage = ResManager.loadResFormat("共操作%1项，成功%2项，失败%3项。",
                    "AntiCloseInitBalanceApiHelper_4", "fi-gl-webapi",
                    resultList.size(), successCount, failCount);
            // One failed organization turns the whole response into code "500", even when the
            // others were reversed.
            return CustomApiResult.fail("500", countMessage + errorMsgSb);
        } else {
            return CustomApiResult.success(
                    ResManager.loadKDString("反结束初始化成功。", "AntiCloseInitBalanceApiHelper_2", "fi-gl-webapi"));
        }
    }

    /**
     * 反结束初始化 （每个组织） 返回结果集合
     *
     * @param orgNums 组织编码集合
     * @param orgNumToIdMap 组织编码/id映射集合
     * @param booksTypeId 账簿类型id
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> batchAntiCloseInit(Collection<String> orgNums,
                                                         Map<String, Long> orgNumToIdMap,
                                                         long booksTypeId) {
        // 返回结果集合
        List<Map<String, Object>> resultList = new ArrayList<>(8);

        // Walks the numbers as the caller sent them, not the resolved map, so an unknown number
        // still gets a result entry and a repeated number is processed again.
        for (String orgNum : orgNums) {
            // 执行反结束初始化操作
            Map<String, Object> result = antiCloseInit(orgNumToIdMap.getOrDefault(orgNum, 0L), booksTypeId);
            // The org key is added after the attempt so that buildResult can prefix each error
            // with the number exactly as requested.
            result.put(ORG_KEY, orgNum);
            resultList.add(result);
        }

        return resultList;
    }

    /**
     * 反结束初始化
     *
     * @param orgId 组织id
     * @param booksTypeId 账簿类型id
     * @return 反结束初始化结果
     */
    private Map<String, Object> antiCloseInit(long orgId, long booksTypeId) {

        // This runs before the zero check, so an organization id of 0 is also passed to the
        // permission service.
        if (!checkUserPermission(orgId)) {
            return buildFailResult(ResManager.loadKDString("无“科目余额初始化”的“反结束初始化”权限，请联系管理员。",
                    "AntiCloseInitBalanceApiHelper_5", "fi-gl-webapi"));
        }

        // 组织或账簿类型为空
        if (orgId == 0 || booksTypeId == 0) {
            return buildFailResult(ResManager.loadKDString("组织或账簿类型为空。", "AntiCloseInitBalanceApiHelper_0", "fi-gl-webapi"));
        }

        //所属组织、账簿类型所匹配的账簿信息
        DynamicObject book = AccSysUtil.loadSingleBook(orgId, booksTypeId, "id");
        // A null result means no book exists for this organization and book-type pair.
        if (Objects.isNull(book)) {
            return buildFailResult(ResManager.loadKDString("请维护账簿信息。", "AntiCloseInitBalanceApiHelper_1", "fi-gl-webapi"));
        }

        // AccSysUtil loaded only the id, so the full gl_endinit object is reloaded by that id
        // before the operation runs on it.
        book = BusinessDataServiceHelper.loadSingle(book.getLong("id"), "gl_endinit");

        //执行反结束操作
        OperationResult result = OperationServiceHelper.executeOperate("anticloseinitbalance", "gl_endinit",
                new DynamicObject[] {book}, OperateOption.create());

        if (result.isSuccess()) {
            return buildSuccessResult(
                    ResManager.loadKDString("反结束初始化成功。", "AntiCloseInitBalanceApiHelper_2", "fi-gl-webapi"));
        }

        // This generic message is used when the operation fails without validation errors, or when
        // the first error carries no detail.
        if (result.getValidateResult().getValidateErrors().isEmpty()
                || result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().isEmpty()) {
            return buildFailResult(
                    ResManager.loadKDString("反结束初始化失败。", "AntiCloseInitBalanceApiHelper_3", "fi-gl-webapi"));
        }

        // Only the first message of the first validation error is reported; any further messages
        // are dropped.
        return buildFailResult(
                result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage());
    }

    /**
     * 失败的返回结果
     *
     * @param errorMessage 失败原因
     * @return 失败的结果结合
     */
    private Map<String, Object> buildFailResult(String errorMessage) {
        Map<String, Object> result = new HashMap<>(8);
        result.put(SUCCESS_KEY, false);
        result.put(MESSAGE_KEY, errorMessage);
        return result;
    }

    /**
     * 成功的返回结果
     *
     * @param successMessage 成功的结果信息
     * @return 成功的结果结合
     */
    private Map<String, Object> buildSuccessResult(String successMessage) {
        Map<String, Object> result = new HashMap<>(8);
        result.put(SUCCESS_KEY, true);
        result.put(MESSAGE_KEY, successMessage);
        return result;
    }

    /**
     * 校验当前用户权限
     *
     * @return 判断结果
     */
    private boolean checkUserPermission(long orgId) {
        // The result is true only when the permission service returns 1 for this user, the
        // organization, app "gl", entity gl_initbalance and the fixed permission item id.
        Long currUserId = RequestContext.get().getCurrUserId();
        LOG.info("AntiCloseInitBalanceApiHelper checkUserPermission currUserId：{}", currUserId);
        // 执行权限校验
        return PermissionServiceHelper.checkPermission(currUserId, orgId, "gl", "gl_initbalance",
                "4730fc9f000006ae") == 1;
    }
}
