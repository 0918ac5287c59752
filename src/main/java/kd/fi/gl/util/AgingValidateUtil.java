/*
 * Validates the parameters of the aging-analysis open API and turns their business numbers into
 * database ids inside an AgingQueryParam. Three converters copy the plain, segmented and
 * multi-currency API request shapes into one common AgingApiValidateParam. validateApiAgingParam
 * then resolves that object in a fixed order: organization, permission, book type, book,
 * booked-date period, account, currency, assist dimensions, dates, aging ranges, rule, and finally
 * the end-of-init check. The order matters because later lookups need ids found earlier. The first
 * failing check throws a GLException with a localized message, so the result is only returned when
 * every check has passed.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.acct.AcctUtil;
import kd.fi.gl.api.AgingApiQueryParam;
import kd.fi.gl.api.MultiCurrencyAgingApiParam;
import kd.fi.gl.api.SegAgingApiQueryParam;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.exception.GLException;
import kd.fi.gl.reciprocal.agingservice.AgingApiValidateParam;
import kd.fi.gl.reciprocal.agingservice.AgingQueryParam;
import kd.fi.gl.reciprocal.agingservice.util.AgingApiUtil;

/**
 * description: 账龄分析表校验相关
 */
public class AgingValidateUtil {

    /**
     * Builds the id-based query step by step, reading each value from validateParam and setting it
     * on the result only after its own check succeeds.
     */
    public static AgingQueryParam validateApiAgingParam(AgingApiValidateParam validateParam) {
        AgingQueryParam agingQueryParam = new AgingQueryParam();

        //核算组织：
        DynamicObject orgDyn = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("number", "=", validateParam.getOrgNumber())});
        // The organization is found by its number, and an unknown number is reported as an empty
        // organization.
        if (orgDyn == null) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("“核算组织”为空。", "AgingApiQueryParam_0", "fi-gl-webapi"));
        }
        long orgId = orgDyn.getLong("id");
        agingQueryParam.setOrgId(orgId);

        // The permission check runs only after orgId is known, because checkPermByOrgId needs both
        // the number and the id; a non-blank message means the caller lacks API permission on that
        // organization.
        HasPermOrgResult permOrgResult = InterfacePermissionService.getAllPermOrgs(PermissionType.API);
        String permName = InterfacePermissionService.getPermName(PermissionType.API);
        String errorMsg = AcctUtil.checkPermByOrgId(validateParam.getOrgNumber(), permName, orgId, permOrgResult);
        if (StringUtils.isNotBlank(errorMsg)) {
            throw new GLException(GLErrorCode.common, errorMsg);
        }

        //账簿类型：
        DynamicObject bookTypeDyn = QueryServiceHelper.queryOne("bd_accountbookstype", "id", new QFilter[]{new QFilter("number", "=", validateParam.getBookTypeNumber())});
        if (bookTypeDyn == null) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("“账簿类型编码”不存在。", "AgingApiQueryParam_18", "fi-gl-webapi"));
        }
        long bookTypeId = bookTypeDyn.getLong("id");
        agingQueryParam.setBookTypeId(bookTypeId);

        //账簿：查询账簿、带出账簿的科目编码表、期间类型
        AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        if (bookInfo == null) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("“账簿”为空。", "AgingApiQueryParam_1", "fi-gl-webapi"));
        }
        // The book's organization must be a business unit.
        if (!bookInfo.isIsbizunit()) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("不能为“虚体组织”。", "AgingApiQueryParam_8", "fi-gl-webapi"));
        }
        agingQueryParam.setPeriodType(bookInfo.getPeriodTypeId());

        //记账日期：对应的期间
        Date bookedDate = validateParam.getBookedDate();
        if (bookedDate == null) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("“记账日期”不能为空。", "AgingApiQueryParam_4", "fi-gl-webapi"));
        }
        // The booked date is mapped to a period of the book's own period type; that period drives
        // the account lookup and the end-of-init check.
        DynamicObject periodDyn = PeriodUtil.getPeriodByDate(bookedDate, bookInfo.getPeriodTypeId());
        if (periodDyn == null) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("记账日期对应的期间不存在。", "AgingApiQueryParam_11", "fi-gl-webapi"));
        }

        //科目编码查询：科目id、科目核算维度编码
        long accountTableId = bookInfo.getAccountTableId();
        agingQueryParam.setAccountTableId(accountTableId);
        // Stays 0 when no account number is given, which lets the query run without restricting by
        // account.
        long accountMasterId = 0;

        String acctNumber = validateParam.getAccountNumber();
        Map<Long, Set<String>> acctIdAndTypeNumberMap = AgingApiUtil.getAcctIdAndTypeNumberMap(periodDyn, orgId, accountTableId, acctNumber);
        // The loop keeps the key of the last entry it visits; with a single matching account this
        // is simply that account's id.
        for (Map.Entry<Long, Set<String>> entry : acctIdAndTypeNumberMap.entrySet()) {
            accountMasterId = entry.getKey();
        }

        // A blank account number is allowed, but a non-blank one that resolved to no account is
        // rejected.
        if (StringUtils.isNotBlank(acctNumber) && accountMasterId == 0) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("科目编码有误或组织对该科目编码没有权限。", "AgingApiQueryParam_2", "fi-gl-webapi"));
        }
        agingQueryParam.setAccountMasterId(accountMasterId);

        //币别:
        if (validateParam.isMultiCurrency()) {
            List<Long> currencyIds = new ArrayList<>(8);
            List<String> currencyNumbers = validateParam.getCurrencyNumbers();
            if (currencyNumbers == null) {
                throw new GLException(GLErrorCode.common, ResManager.loadKDString("请输入“币种”。", "AgingApiQueryParam_17", "fi-gl-webapi"));
            } else if (!currencyNumbers.isEmpty()) {
                Map<Object, DynamicObject> currencyMap = BusinessDataServiceHelper.loadFromCache("bd_currency", new QFilter[]{new QFilter("number", "in", validateParam.getCurrencyNumbers())});
                if (currencyMap.isEmpty()) {
                    throw new GLException(GLErrorCode.common, ResManager.loadKDString("相关“币种编码”不存在。", "AgingApiQueryParam_16", "fi-gl-webapi"));
                }
                for (Map.Entry<Object, DynamicObject> entry : currencyMap.entrySet()) {
                    currencyIds.add(entry.getValue().getLong("id"));
                }
            }
            // An empty list ends up as the single id 0, the same id the single-currency branch
            // uses for basecurrency.
            if (currencyIds.isEmpty()) {
                currencyIds.add(0L);
            }
            agingQueryParam.setCurrencyIds(currencyIds);
        } else {
            long currencyId = 0L;
            String currencyNumber = validateParam.getCurrencyNumber();
            // "basecurrency" is compared without regard to case and keeps id 0. Any other value,
            // null included, must match a currency number.
            if (!"basecurrency".equalsIgnoreCase(currencyNumber)) {
                DynamicObject currencyDyn = BusinessDataServiceHelper.loadSingleFromCache("bd_currency", new QFilter[]{new QFilter("number", "=", validateParam.getCurrencyNumber())});
                if (currencyDyn == null) {
                    throw new GLException(GLErrorCode.common, ResManager.loadKDString("币种“编码”不存在。", "AgingApiQueryParam_3", "fi-gl-webapi"));
                }
                currencyId = currencyDyn.getLong("id");
            }
            List<Long> currencyIds = new ArrayList<>(8);
            currencyIds.add(currencyId);
            agingQueryParam.setCurrencyIds(currencyIds);
        }

        //核算维度
        Map<String, List<String>> assgrp = validateParam.getAssgrp();
        List<String> noExistNumbers = new ArrayList<>(8);
        // Each requested assist dimension type must be one of the type numbers recorded for the
        // resolved account, and every unknown one is gathered so they can be reported together.
        for (String asstTypeNumber : assgrp.keySet()) {
            if (!acctIdAndTypeNumberMap.get(accountMasterId).contains(asstTypeNumber)) {
                noExistNumbers.add(asstTypeNumber);
            }
        }
        if (!noExistNumbers.isEmpty()) {
            throw new GLException(GLErrorCode.common, String.format(ResManager.loadKDString("“%1$s”不是往来核算维度编码或不是该科目核算维度编码。", "AgingApiQueryParam_15", "fi-gl-webapi"), noExistNumbers.toString()));
        }

        // Dimension numbers are converted to ids. A type that fails to resolve is missing from the
        // result, which the size comparison below detects.
        Map<String, Map<String, ?>> flexAssgrpMap = AsstUtil.assgrpNumberToID(assgrp);
        Map<String, Map<String, Long>> assgrpIdMap = (Map<String, Map<String, Long>>) flexAssgrpMap.get(AsstUtil.assgrpKey);

        Set<String> flexSet = assgrpIdMap.keySet();
        if (assgrp.size() != flexSet.size()) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("核算维度编码有误。", "AgingApiQueryParam_7", "fi-gl-webapi"));
        }

        // Builds a map from dimension type to a set of value ids. Entries whose value number is
        // empty are skipped, and duplicate ids collapse in the set.
        Map<String, Set<Long>> assgrpMap = new HashMap<>(16);
        for (Map.Entry<String, Map<String, Long>> entry : assgrpIdMap.entrySet()) {
            Set<Long> assgrpValues = new HashSet<>(8);
            Map<String, Long> value = entry.getValue();
            for (Map.Entry<String, Long> valueEntry : value.entrySet()) {
                if (StringUtils.isNotEmpty(valueEntry.getKey())) {
                    assgrpValues.add(valueEntry.getValue());
                }
            }
            assgrpMap.put(entry.getKey(), assgrpValues);
        }

        agingQueryParam.setAssgrp(assgrpMap);
        agingQueryParam.setBookedDate(bookedDate);

        //截止日期：
        Date expireDate = validateParam.getExpireDate();
        // The expiry date is required; no ordering against the booked date is checked here.
        if (expireDate == null) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("截止日期不能为空。", "AgingApiQueryParam_5", "fi-gl-webapi"));
        }
        agingQueryParam.setExpireDate(expireDate);

        //是否分账龄段
        if (validateParam.isSeg()) {
            List<Integer> unDueRange = validateParam.getUnDueRange();
            List<Integer> overDueRange = validateParam.getOverDueRange();
            if (CollectionUtils.isEmpty(unDueRange) && CollectionUtils.isEmpty(overDueRange)) {
                throw new GLException(GLErrorCode.common, ResManager.loadKDString("“未到期账龄段”和“到期账龄段”不能同时为空。", "AgingApiQueryParam_14", "fi-gl-webapi"));
            }
            validateRange(unDueRange);  //校验“未到期账龄段”
            validateRange(overDueRange); //校验“到期账龄段”

            agingQueryParam.setUnDueRange(unDueRange);
            agingQueryParam.setOverDueRange(overDueRange);
            agingQueryParam.setSeg(true);
        } else {
            //账龄段：
            int agingDayFrom = validateParam.getAgingDayFrom();
            int agingDayTo = validateParam.getAgingDayTo();
            // In non-segmented mode both bounds of the aging day range must be zero or greater.
            if (agingDayTo < 0 || agingDayFrom < 0) {
                throw new GLException(GLErrorCode.common, ResManager.loadKDString("“账龄段”数字不能小于0。", "AgingApiQueryParam_10", "fi-gl-webapi"));
            }
            agingQueryParam.setAgingDayFrom(agingDayFrom);
            agingQueryParam.setAgingDayTo(agingDayTo);
        }

        Integer caculateRule = validateParam.getCaculateRule();
        // Only -1 and 1 are accepted, so a null rule or any other value such as 0 is rejected.
        if (caculateRule == null || (caculateRule != -1 && caculateRule != 1)) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("“账龄规则”有误。", "AgingApiQueryParam_6", "fi-gl-webapi"));
        }
        agingQueryParam.setCaculateRule(caculateRule);
        agingQueryParam.setShowByAmount(validateParam.isShowByAmount());
        agingQueryParam.setShowAssgrpDetail(validateParam.isShowAssgrpDetail());

        //科目是否已结束往来初始化
        long periodId = periodDyn.getLong("id");
        boolean exists = AgingApiUtil.isEndInit(bookInfo, periodId, accountMasterId);
        if (!exists) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("科目未结束往来初始化。", "AgingApiQueryParam_9", "fi-gl-webapi"));
        }
        return agingQueryParam;
    }

    /**
     * Skips a null list. Otherwise the first element must be 0 or more and each element must be
     * less than the next one. For example, [0,30,60] passes, while [30,30] fails at i=0 because 30 >=
     * 30.
     */
    private static void validateRange(List<Integer> dueRange) {
        if (dueRange != null) {
            for (int i = 0; i < dueRange.size(); i++) {
                if (i == 0) {
                    Integer undue = dueRange.get(i);
                    if (undue < 0) {
                        throw new GLException(GLErrorCode.common, ResManager.loadKDString("“账龄段”数字不能小于0。", "AgingApiQueryParam_12", "fi-gl-webapi"));
                    }
                }
                if (i + 1 < dueRange.size() && dueRange.get(i) >= dueRange.get(i + 1)) {
                    throw new GLException(GLErrorCode.common, ResManager.loadKDString("账龄段数字只能从小到大，且不相等。", "AgingApiQueryParam_13", "fi-gl-webapi"));
                }
            }
        }
    }

    /**
     * Maps the plain request: a single currency number and the from/to day range, with no segment
     * range lists and no currency list.
     */
    public static AgingApiValidateParam apiParamToValidateParam(AgingApiQueryParam queryParam) {
        AgingApiValidateParam validateParam = new AgingApiValidateParam();
        validateParam.setOrgNumber(queryParam.getOrgNumber());
        validateParam.setBookTypeNumber(queryParam.getBookTypeNumber());
        validateParam.setAccountNumber(queryParam.getAccountNumber());
        validateParam.setCurrencyNumber(queryParam.getCurrencyNumber());

        validateParam.setAssgrp(queryParam.getAssgrp());
        validateParam.setBookedDate(queryParam.getBookedDate());
        validateParam.setExpireDate(queryParam.getExpireDate());

        validateParam.setAgingDayFrom(queryParam.getAgingDayFrom());
        validateParam.setAgingDayTo(queryParam.getAgingDayTo());

        validateParam.setCaculateRule(queryParam.getCaculateRule());
        validateParam.setShowByAmount(queryParam.isShowByAmount());
        validateParam.setShowAssgrpDetail(queryParam.isShowAssgrpDetail());
        return validateParam;
    }

    /**
     * Maps the segmented request: it copies the undue and overdue range lists instead of a from/to
     * day range.
     */
    public static AgingApiValidateParam segApiParamToValidateParam(SegAgingApiQueryParam queryParam) {
        AgingApiValidateParam validateParam = new AgingApiValidateParam();
        validateParam.setOrgNumber(queryParam.getOrgNumber());
        validateParam.setBookTypeNumber(queryParam.getBookTypeNumber());
        validateParam.setAccountNumber(queryParam.getAccountNumber());
        validateParam.setCurrencyNumber(queryParam.getCurrencyNumber());

        validateParam.setAssgrp(queryParam.getAssgrp());
        validateParam.setBookedDate(queryParam.getBookedDate());
        validateParam.setExpireDate(queryParam.getExpireDate());

        validateParam.setUnDueRange(queryParam.getUnDueRange());
        validateParam.setOverDueRange(queryParam.getOverDueRange());
        validateParam.setCaculateRule(queryParam.getCaculateRule());
        validateParam.setShowByAmount(queryParam.isShowByAmount());
        validateParam.setShowAssgrpDetail(queryParam.isShowAssgrpDetail());
        return validateParam;
    }

    /**
     * Maps the multi-currency request: it copies the currency number list instead of a single
     * currency number, and also carries the segment range lists.
     */
    public static AgingApiValidateParam multiCurrencyParamToValidateParam(MultiCurrencyAgingApiParam queryParam) {
        AgingApiValidateParam validateParam = new AgingApiValidateParam();
        validateParam.setOrgNumber(queryParam.getOrgNumber());
        validateParam.setBookTypeNumber(queryParam.getBookTypeNumber());
        validateParam.setAccountNumber(queryParam.getAccountNumber());
        validateParam.setCurrencyNumbers(queryParam.getCurrencyNumbers());

        validateParam.setAssgrp(queryParam.getAssgrp());
        validateParam.setBookedDate(queryParam.getBookedDate());
        validateParam.setExpireDate(queryParam.getExpireDate());

        validateParam.setUnDueRange(queryParam.getUnDueRange());
        validateParam.setOverDueRange(queryParam.getOverDueRange());
        validateParam.setCaculateRule(queryParam.getCaculateRule());
        validateParam.setShowByAmount(queryParam.isShowByAmount());
        validateParam.setShowAssgrpDetail(queryParam.isShowAssgrpDetail());
        return validateParam;
    }


}
