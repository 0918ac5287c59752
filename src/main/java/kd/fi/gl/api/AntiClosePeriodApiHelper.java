/*
 * Exposes a POST endpoint that reverses period closing for several organizations under one book
 * type. Input is checked all-or-nothing: any unknown organization, book type or period number
 * returns "304" before any operation runs. Period ids are resolved against the period type of the
 * first account book found and sorted in descending order. They are then passed, with the
 * organization map, to batchAntiClosePeriod, which builds one transient closing-form object per
 * organization and runs anticloseperiod on it. ClosePeriodApiUtil.buildResult merges the
 * per-organization maps into the response.
 */
package kd.fi.gl.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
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
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.closing.ClosingErrorCode;
import kd.fi.gl.constant.closeperiod.ClosePeriodInfo;
import kd.fi.gl.util.ClosePeriodApiUtil;
import kd.fi.gl.util.GLApp;

@ApiController(value = "gl", desc = "总账反结账接口")
public class AntiClosePeriodApiHelper {
    private static final Log log = LogFactory.getLog(AntiClosePeriodApiHelper.class);

    @ApiPostMapping(value = "/antiClosePeriod")
    public CustomApiResult<String> antiClosePeriod(
            @ApiParam(value = "组织编码", example = "[\"org-001\",\"org-002\"]", required = true) List<String> orgNums,
            @ApiParam(value = "账簿类型编码", example = "100001", required = true) String bookTypeNumber,
            @ApiParam(value = "反结账期间编码", example = "[\"202404\",\"202403\"]", required = true) List<String> antiClosePeriodNumbers) {
        // 1.基础数据转换
        // 1.1 获取组织
        DynamicObjectCollection orgDyns = QueryServiceHelper.query("bos_org", "id,number",
                new QFilter[]{new QFilter("number", QCP.in, orgNums)});

        // If the query returns one number twice, put keeps only the last id.
        Map<String, Long> orgNumToIdMap = new HashMap<>(orgDyns.size());

        orgDyns.stream().forEach(dyn -> {
            orgNumToIdMap.put(dyn.getString("number"), dyn.getLong("id"));
        });

        // This is the requested list minus the numbers that were found. For example, a request of
        // [a,b,c] with a and c found leaves [b].
        List<String> differenceOrgNumList = new ArrayList<>(orgNums);
        differenceOrgNumList.removeAll(orgNumToIdMap.keySet());
        if (CollectionUtils.isNotEmpty(differenceOrgNumList)) {// 没找到对应的组织,返回失败
            log.info("找不到对应的组织,编码：{}", differenceOrgNumList);
            // Returns before any book or period lookup, so a single bad number blocks every
            // organization.
            return CustomApiResult.fail("304", String.format(ResManager.loadKDString("找不到编码为%1$s的组织。",
                    "CloseStateCheckerApi_0", GLApp.instance.webapiModule()), differenceOrgNumList));
        }

        // 1.2 获取账簿类型id
        DynamicObject bookTypeDyn = QueryServiceHelper.queryOne("bd_accountbookstype", "id",
                new QFilter[]{new QFilter("number", QCP.equals, bookTypeNumber)});
        if (Objects.isNull(bookTypeDyn)) {// 没找到对应的账簿类型,返回失败
            log.info("找不到对应的账簿类型，编码：{}", bookTypeNumber);
            return CustomApiResult.fail("304", String.format(ResManager.loadKDString("找不到编码为%1$s的账簿类型。",
                    "CloseStateCheckerApi_1", GLApp.instance.webapiModule()), bookTypeNumber));
        }
        Long bookTypeId = bookTypeDyn.getLong("id");


        // 1.3 获取反结账期间id
        // a.获取账簿信息
        List<AccountBookInfo> accountBooks = AccSysUtil.getBookFromAccSys(new HashSet<>(orgNumToIdMap.values()), bookTypeId);
        // Without an account book for these organizations and book type the request fails below.
        List<Long> periods = new ArrayList<>(antiClosePeriodNumbers.size());

        // b.根据账簿获取期间id
        if (CollectionUtils.isNotEmpty(accountBooks)) {
            // The period type comes only from the first book, and the periods resolved against it
            // are used for all organizations.
            AccountBookInfo accountBook = accountBooks.get(0);
            long periodTypeId = accountBook.getPeriodTypeId();

            DynamicObjectCollection periodDyns = QueryServiceHelper.query("bd_period", "id,number",
                    new QFilter[]{new QFilter("periodtype", QCP.equals, periodTypeId),
                            new QFilter("number", QCP.in, antiClosePeriodNumbers)});

            Map<String, Long> periodNumToIdMap = new HashMap<>(periodDyns.size());

            periodDyns.stream().forEach(dyn -> {
                periodNumToIdMap.put(dyn.getString("number"), dyn.getLong("id"));
            });


            List<String> differencePeriodNumList = new ArrayList<>(antiClosePeriodNumbers);
            // This uses the same list-minus-found check as for organizations, applied to period
            // numbers.
            differencePeriodNumList.removeAll(periodNumToIdMap.keySet());
            if (CollectionUtils.isNotEmpty(differencePeriodNumList)) {// 没找到对应的期间,返回失败
                log.info("找不到对应的期间,编码：{}", differencePeriodNumList);
                return CustomApiResult.fail("304", String.format(ResManager.loadKDString("找不到编码为%1$s的会计期间。",
                        "CloseStateCheckerApi_2", GLApp.instance.webapiModule()), differencePeriodNumList));
            }
            // Values come from the map, so a period number repeated in the request yields one id.
            periods = new ArrayList<>(periodNumToIdMap.values());
            // Sorted by id, highest first. Element 0 becomes curperiod on every request object,
            // and the whole ordered list is what gets serialized into mul_select_period.
            periods.sort(Comparator.reverseOrder());
        } else {// 没找到账簿,返回失败
            log.info("找不到对应的账簿,组织编码：{}", orgNums);
            return CustomApiResult.fail("304", String.format(ResManager.loadKDString("组织编码：“%1$s”在此账簿类型：“%2$s”下无数据。",
                    "ClosePeriodApiHelper_3", "fi-gl-webapi"), orgNums, bookTypeNumber));
        }
        String successMessage = ResManager.loadKDString("反结账成功。", "AntiClosePeriodApiHelper_1",
                "fi-gl-webapi");
        return ClosePeriodApiUtil.buildResult(batchAntiClosePeriod(orgNumToIdMap, bookTypeId,periods),
                successMessage);
    }

    /**
     * @param orgNumToIdMap 组织编码/id映射集合
     * @param bookTypeId    账簿类型id
     * @param periods       期间id
     * @return List<Map < String, Object>>
     */
    private List<Map<String, Object>> batchAntiClosePeriod(Map<String, Long> orgNumToIdMap, long bookTypeId, List<Long> periods) {
        // 返回结果集合
        List<Map<String, Object>> resultList = new ArrayList<>(8);
        // ClosePeriodInfo supplies the app, form id and book-type field name, which decide the
        // form and fields used below.
        ClosePeriodInfo closeInfo = ClosePeriodApiUtil.getCloseInfo();
        // Gives each transient object a distinct id: 0, 1, 2 and so on.
        int index = 0;
        String bookTypeField = closeInfo.getTypeFieldName();
        // One option object is shared by the operation calls for all organizations.
        OperateOption option = OperateOption.create();
        // 分别取对应总账和结账表单
        // 分别获取结账应用、结账表单
        String bizAppId = closeInfo.getBizapp();
        String bizFormId = closeInfo.getFormId();
        // gl_accountbook is replaced by gl_autocloseperiod, and any other form id is used
        // unchanged.
        String formId = "gl_accountbook".equals(bizFormId) ? "gl_autocloseperiod" : bizFormId;
        // 当前是总账结账时，增加批量反结账接口标识
        if ("gl".equals(bizAppId)) {
            // Only for the gl app, the full descending id list is passed as JSON, for example
            // [103,102].
            String selectedPeriodIdsJson = SerializationUtils.toJsonString(periods);
            option.setVariableValue("mul_select_period", selectedPeriodIdsJson);
        }
        // This flag is set for every app, not just gl.
        option.setVariableValue("isSynAntiClosePeriod", "true");

        for (Map.Entry<String, Long> entry : orgNumToIdMap.entrySet()) {
            Long orgId = entry.getValue();
            DynamicObject orgDyn = BusinessDataServiceHelper.loadSingleFromCache(orgId,
                    "bos_org");
            // The object is created in memory, not loaded, and carries only the id, org, curperiod
            // and optionally the book type.
            DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(formId);
            dy.set("id", index++);
            dy.set("org", orgDyn);
            dy.set("curperiod", periods.get(0));
            // 1.设置账簿类型（存在账簿类型字段时）
            if (!StringUtils.isBlank(bookTypeField)) {
                // This is set only when the closing form declares a book-type field.
                dy.set(bookTypeField, bookTypeId);
            }
            OperationResult operationResult = OperationServiceHelper.executeOperate("anticloseperiod", formId,
                    new DynamicObject[]{dy}, option);
            StringBuilder errorMsg = new StringBuilder();
            // 2.失败则返回失败组织，失败原因
            if (operationResult.isSuccess()) {
                resultList.add(ClosePeriodApiUtil.buildSuccessResult(ResManager.loadKDString("反结账成功。",
                        "AntiClosePeriodApiHelper_1", "fi-gl-webapi"), entry.getKey()));
            } else {
                // On failure, every error or validation message is collected, one per line.
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                for (IOperateInfo operateInfo : allErrorOrValidateInfo) {
                    OperateErrorInfo info = (OperateErrorInfo) operateInfo;
                    // The warning about an uninitialised current account is skipped. If it is the
                    // only message, the failure is still recorded but with an empty text.
                    if (info.getLevel() == ErrorLevel.Warning &&
                            ClosingErrorCode.UNINITIALIZE_CURRENT_ACCOUNT_WARN.getCode().equals(info.getErrorCode())) {
                        continue;
                    }
                    errorMsg.append(info.getMessage()).append("\n");
                }
                resultList.add(ClosePeriodApiUtil.buildFailResult(errorMsg.toString(), entry.getKey()));
            }
        }
        // There is one map per organization, in the map's iteration order rather than the request
        // order.
        return resultList;
    }

}
