/*
 * Exposes a general-ledger web API that closes accounting periods for several organizations up to
 * a target period. It first resolves the organization numbers, the book type number and the period
 * number to IDs, and fails with code "304" at the first one it cannot find. For each organization
 * it then repeatedly runs the "closeperiod" operation under a per-organization, per-book-type lock
 * until the book's current period reaches the target or a pass fails, and each pass writes a
 * close-state record. A single ClosePeriodInfo is shared by all organizations and all passes; its
 * orgs, book type, current period and close-item PK are overwritten as the code goes, and the
 * helper queries read the form ID and type field name from it. Per-organization result maps are
 * collected and handed to ClosePeriodApiUtil.buildResult.
 */
package kd.fi.gl.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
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
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.closeperiod.ClosePeriodUtils;
import kd.fi.gl.constant.closeperiod.ClosePeriodInfo;
import kd.fi.gl.constant.closeperiod.ClosePeriodResultInfo;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;
import kd.fi.gl.util.ClosePeriodApiUtil;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

@ApiController(value = "gl", desc = "总账结账接口")
public class ClosePeriodApiHelper {

    private final static Log log = LogFactory.getLog(ClosePeriodApiHelper.class);

    /**
     * Entity that holds one close-state row per company, period, subsystem form and account book;
     * getParams reads it and getAndSaveDynamicObject writes it.
     */
    private final static String CLOSE_STATE_ENTITY = "gl_closestate";

    /**
     * Validation runs in a fixed order (organizations, then book type, then period), and the first
     * failure returns immediately, so no organization is closed unless every input resolves.
     */
    @ApiPostMapping(value = "/closePeriod")
    public CustomApiResult<String> closePeriod(@ApiParam(value = "组织编码", example = "[\"org-001\",\"org-002\"]", required = true)
                                               List<String> orgNumList,
                                               @ApiParam(value = "账簿类型编码", example = "100001", required = true)
                                               String bookTypeNumber,
                                               @ApiParam(value = "结账至期间编码", example = "202308", required = true)
                                               String closePeriodNumber){

        // 根据编码查询出组织ID
        DynamicObjectCollection orgDyns = QueryServiceHelper.query("bos_org", "id,number",
                new QFilter[]{new QFilter("number", "in", orgNumList)});

        // If the query returned two rows with the same number, the later row's ID would replace
        // the earlier one in this map.
        Map<String, Long> orgNumToIdMap = new HashMap<>(orgDyns.size());
        orgDyns.stream().forEach(org -> orgNumToIdMap.put(org.getString("number"), org.getLong("id")));

        // 校验是否有找不到的组织
        List<String> differenceOrgNumList = new ArrayList<>(orgNumList);
        // removeAll drops every occurrence of each found number, so only unresolved numbers
        // remain; for example, input [A, B, X] with A and B found leaves [X] and the call fails.
        differenceOrgNumList.removeAll(orgNumToIdMap.keySet());
        if(CollectionUtils.isNotEmpty(differenceOrgNumList)){
            log.info("找不到对应的组织,编码：{}", differenceOrgNumList);
            return CustomApiResult.fail("304",  String.format(ResManager.loadKDString("找不到编码为%1$s的组织。", "CloseStateCheckerApi_0", GLApp.instance.webapiModule()), differenceOrgNumList));
        }

        // 根据编码查询出账簿类型Id
        DynamicObject bookTypeDyn = QueryServiceHelper.queryOne("bd_accountbookstype", "id",
                new QFilter[]{new QFilter("number", "=", bookTypeNumber)});
        // queryOne returns null when no book type has this number, and the request stops with a
        // "304" failure.
        if (Objects.isNull(bookTypeDyn)){
            log.info("找不到对应的组织，编码：{}", bookTypeNumber);
            return CustomApiResult.fail("304",  String.format(ResManager.loadKDString("找不到编码为%1$s的账簿类型。", "CloseStateCheckerApi_1", GLApp.instance.webapiModule()), bookTypeNumber));
        }

        Long bookTypeId = bookTypeDyn.getLong("id");

        // 获取期间Id
        Long period = 0L;

        // The period is looked up with the period type of the first book returned for all the
        // organizations. If no book is found, period stays 0 and the batch fails every
        // organization.
        List<AccountBookInfo> accountBooks = AccSysUtil.getBookFromAccSys(new HashSet<>(orgNumToIdMap.values()), bookTypeId);
        if(CollectionUtils.isNotEmpty(accountBooks)){
            AccountBookInfo accountBook = accountBooks.get(0);
            long typeId = accountBook.getPeriodTypeId();

            // Period numbers are unique only within a period type, so the filter matches both the
            // type and the requested number.
            DynamicObject periodDyn = QueryServiceHelper.queryOne("bd_period", "id,number",
                    new QFilter[]{new QFilter("periodtype", "=", typeId), new QFilter("number", "=", closePeriodNumber)});
            if(periodDyn == null){
                log.info("找不到对应的期间，编码：{}", closePeriodNumber);
                return CustomApiResult.fail("304",  String.format(ResManager.loadKDString("找不到编码为%1$s的会计期间。", "CloseStateCheckerApi_2", GLApp.instance.webapiModule()), closePeriodNumber));
            }

            period = periodDyn.getLong("id");
        }

        String successMessage = ResManager.loadKDString("结账成功。", "ClosePeriodApiHelper_0", "fi-gl-webapi");

        // batchClosePeriod receives orgNumList in input order, and every number in it is known to
        // have an entry in orgNumToIdMap because of the check above.
        return ClosePeriodApiUtil.buildResult(batchClosePeriod(orgNumList, orgNumToIdMap, bookTypeId, bookTypeNumber, period), successMessage);
    }

    /**
     * Closes each organization in turn and adds exactly one result map per organization that is
     * rejected or whose locked closing block finishes. The shared closeInfo must be reset for each
     * organization before isHaveBook, getParams or getAndSaveDynamicObject run, because those
     * methods read it.
     */
    List<Map<String, Object>> batchClosePeriod(final Collection<String> orgNums, Map<String, Long> orgNumToIdMap, final long bookTypeId, final String bookTypeNumber, long period) {
        List<Map<String, Object>> resultList = new ArrayList<>(8);

        // awaitPeriodId is the target period; the loop below stops once the book's current period
        // reaches it.
        ClosePeriodInfo closeInfo = ClosePeriodApiUtil.getCloseInfo();
        closeInfo.setAwaitPeriodId(period);

        // The request ID becomes part of the per-book closeCacheKey option and of each
        // ClosePeriodResultInfo.
        closeInfo.setRequestId(RequestContext.get().getRequestId());

        //存一下日志的requestContext
        closeInfo.setRequestContextStr(SerializationUtils.serializeToBase64(RequestContext.get()));

        // 重设当前的requestContext
        resetRequestContext(closeInfo);

        // 过滤掉当前人无结账权限的组织
        Optional<List<Long>> hasClosePermOrgIdsOptional = ClosePeriodUtils.getHasClosePermOrgIds(closeInfo);

        // Start by marking every organization as blocked, then unblock those with permission. An
        // empty Optional clears the list, which means no organization is rejected for lack of
        // permission.
        List<Long> unableCloseOrgIds = new ArrayList<>(orgNumToIdMap.values());

        if (hasClosePermOrgIdsOptional.isPresent()) {
            unableCloseOrgIds.removeAll(hasClosePermOrgIdsOptional.get());
        } else {
            unableCloseOrgIds.clear();
        }

        for(String orgNum : orgNums){
            Long orgId = orgNumToIdMap.get(orgNum);

            // Organizations without close permission get a failure entry and are skipped without
            // touching their books.
            if (unableCloseOrgIds.contains(orgId)){
                resultList.add(ClosePeriodApiUtil.buildFailResult(String.format(ResManager.loadKDString("组织编码：“%1$s”无“结账”权限。", "ClosePeriodApiHelper_2", "fi-gl-webapi"), orgNum), orgNum));
                continue;
            }

            // 参数填充
            closeInfo.setOrgs(Collections.singletonList(orgId));
            // These fields are overwritten on each iteration because closeInfo is shared across
            // organizations.
            closeInfo.setBooktype(bookTypeId);

            // The type field condition is added only when the form defines one. For
            // gl_accountbook, the book must also have isbizunit and isendinit equal to "1", and
            // otherwise it counts as having no data.
            QFilter filter = new QFilter("org", "=", orgId);
            if (StringUtils.isNotEmpty(closeInfo.getTypeFieldName())) {
                filter.and(closeInfo.getTypeFieldName(), "=", bookTypeId);
            }
            if ("gl_accountbook".equals(closeInfo.getFormId())) {
                filter.and("isbizunit","=","1")
                        .and("isendinit","=","1");
            }

            // Only the first matching book is used; with no match, or with no target period because
            // no account book was found, the organization gets a "no data" failure entry.
            DynamicObject bookDyn = QueryServiceHelper.queryOne(closeInfo.getFormId(), "id, curperiod", filter.toArray());
            if (Objects.isNull(bookDyn) || period == 0L){
                resultList.add(ClosePeriodApiUtil.buildFailResult(String.format(ResManager.loadKDString("组织编码：“%1$s”在此账簿类型：“%2$s”下无数据。", "ClosePeriodApiHelper_3", "fi-gl-webapi"), orgNum, bookTypeNumber), orgNum));
                continue;
            }
            closeInfo.setCurPeriodId(bookDyn.getLong("curperiod"));

            // The whole closing loop runs inside the lock keyed by organization, book type and
            // LockKey.ClosePeriod, so concurrent close requests for the same book do not
            // interleave.
            Lock.tryLock(orgId, bookTypeId, LockKey.ClosePeriod, () ->{
                OperationResult operationResult = null;
                // 结账操作
                OperateOption opt = OperateOption.create();

                opt.setVariableValue("reachperiod", closeInfo.getAwaitPeriodId().toString());
                // The key combines the request ID, organization and book type; for request "r1",
                // organization 10 and book type 20 it becomes "CLOSE_PERIOD.r1_10_20".
                opt.setVariableValue("closeCacheKey", "CLOSE_PERIOD." + closeInfo.getRequestId() + "_" + String.format("%s_%s", orgId, bookTypeId));
                opt.setVariableValue("bizapp", closeInfo.getBizapp());
                opt.setVariableValue("booktype", closeInfo.getTypeFieldName());
                //设置为手工关账
                opt.setVariableValue("manual", "true");
                // The client type and login IP come from the current request context, which
                // resetRequestContext has just rewritten from the serialized copy.
                opt.setVariableValue("clientType", RequestContext.get().getClient());
                opt.setVariableValue("clientIP", RequestContext.get().getLoginIP());
                boolean isContinue = true;

                ClosePeriodResultInfo info = new ClosePeriodResultInfo(orgId, bookTypeId, closeInfo.getAwaitPeriodId(), closeInfo.getRequestId(), closeInfo);

                // Each pass closes one period. j caps a run at 50 passes, but when pass 50
                // succeeds without reaching the target, j is reset to 0, so the loop keeps going
                // as long as passes succeed. It ends only when the target is reached or a pass
                // fails.
                int j = 0;
                while (isContinue && j < 50) {
                    j++;
                    long startTime = System.currentTimeMillis();
                    // Books of the gl_accountbook form are closed through the gl_autocloseperiod
                    // entity; any other form is closed through itself.
                    String closeEntity =
                            "gl_accountbook".equalsIgnoreCase(closeInfo.getFormId()) ? "gl_autocloseperiod" : closeInfo.getFormId();
                    operationResult =
                            OperationServiceHelper.executeOperate("closeperiod",closeEntity, new Object[] { bookDyn.getLong("id") }, opt);
                    // The operation reports the newly opened period back through the same
                    // OperateOption under "openedperiod"; the default "0" means it reported none.
                    String reachPeriod = opt.getVariableValue("openedperiod", "0");
                    Long reachPeriodId = Long.valueOf(reachPeriod);
                    long endTime = System.currentTimeMillis();
                    log.info("ClosePeriodTask end......");
                    // 操作成功，有成功PK
                    if (operationResult.isSuccess()) {
                        // With isSuccess true, getCloseInfoId moves curPeriodId back one period
                        // from the book's stored current period. That value is overwritten just
                        // below, before the state row is saved.
                        getCloseInfoId(closeInfo, operationResult.getSuccessPkIds().get(0), orgId, bookTypeId, true);
                        // The target check re-reads the book's current period from the database,
                        // so it sees the period the operation just opened.
                        if (isReachSelectPeriod(orgId, bookTypeId, closeInfo)) {
                            info.setSuccess(true);
                            isContinue = false;
                        } else {
                            //未到结账至期间时重置计数，继续推进
                            if (j == 50){
                                j = 0;
                            }
                        }
                        // The state row is saved against the reported opened period or, if none
                        // was reported, against the current period re-read from the book.
                        if (reachPeriodId > 0) {
                            /*保存并推进至下一期间*/
                            closeInfo.setCurPeriodId(reachPeriodId);
                            info.setReachPeriodId(reachPeriodId);
                        } else {
                            DynamicObject dyn = QueryServiceHelper.queryOne(closeInfo.getFormId(), "curperiod", new QFilter[]{new QFilter("org","=",orgId).and(closeInfo.getTypeFieldName(),"=",bookTypeId)});
                            closeInfo.setCurPeriodId(dyn.getLong("curperiod"));
                        }
                        // Closed state "1" is written with the elapsed milliseconds of this pass.
                        // The row is keyed by period, so each pass updates or creates its own row.
                        getAndSaveDynamicObject(orgId, closeInfo, "1", (endTime - startTime), isContinue);
                    }else{
                        // 操作失败，没有成功PK，表示校验异常
                        if (operationResult.getSuccessPkIds().isEmpty() && operationResult.getMessage() != null) {
                            createFailInfo(closeInfo, info, null);
                            getAndSaveDynamicObject(orgId, closeInfo, "2", (endTime - startTime), isContinue);
                            break;
                        }else{
                            // 操作失败，有失败PK，表示结账项目校验异常
                            getCloseInfoId(closeInfo, 0L, orgId, bookTypeId, false);
                            info.setSuccess(false);
                            isContinue = false;
                            if (reachPeriodId > 0) {
                                /*保存并推进至下一期间*/
                                closeInfo.setCurPeriodId(reachPeriodId);
                                info.setReachPeriodId(reachPeriodId);
                            }
                            getAndSaveDynamicObject(orgId, closeInfo, "2", (endTime - startTime), isContinue);
                        }
                    }
                }

                // 成功
                if (operationResult.isSuccess()){
                    resultList.add(ClosePeriodApiUtil.buildSuccessResult(ResManager.loadKDString("结账成功。", "ClosePeriodApiHelper_0", "fi-gl-webapi"), orgNum));
                    // 校验异常
                } else if (!operationResult.getValidateResult().getValidateErrors().isEmpty() && !operationResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().isEmpty()) {
                    resultList.add(ClosePeriodApiUtil.buildFailResult(operationResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage(), orgNum));
                    // 结账项目校验异常
                } else {
                    resultList.add(ClosePeriodApiUtil.buildFailResult(ResManager.loadKDString("结账失败。", "ClosePeriodApiHelper_1", "fi-gl-webapi"), orgNum));
                }
            });
        }

        return resultList;
    }

    /**
     * Copies the client type and login IP from the serialized context back onto the live context.
     * Any error is logged and swallowed, so closing continues without it.
     */
    private void resetRequestContext(ClosePeriodInfo closeInfo) {
        try {
            String rc = closeInfo.getRequestContextStr();
            if (kd.bos.dataentity.utils.StringUtils.isNotBlank(rc)) {
                RequestContext currentRC = RequestContext.get();
                RequestContext originRC = (RequestContext)SerializationUtils.deSerializeFromBase64(rc);
                currentRC.setClient(originRC.getClient());
                currentRC.setLoginIP(originRC.getLoginIP());
            }
        } catch (Exception e) {
            log.error("resetRC error", e);
        }
    }

    /**
     * Stores the close-item PK and the book's current period; on success, that period is replaced
     * by its predecessor when GLUtil.getPreviousPeriod finds one.
     */
    void getCloseInfoId(ClosePeriodInfo closeInfo, Object resultid, Long orgid, Long bookTypeId, boolean isSuccess) {
        Object period = isHaveBook(orgid, bookTypeId, closeInfo, "curperiod");
        //关账操作成功，相较于数据库的"当前期间",取推算的当前期间值
        if (isSuccess){
            DynamicObject previousPeriod = GLUtil.getPreviousPeriod(period);
            if(previousPeriod != null){
                period = previousPeriod.getLong("id");
            }
        }
        closeInfo.setCurPeriodId(period);
        closeInfo.setCloseitemPK(resultid);
    }

    /**
     * Reads one field of the organization's book from the configured form, filtering by type field
     * only when bookTypeId is non-null. It returns 0L when no row matches and uses the first row
     * when several do.
     */
    Long isHaveBook(long org, Long bookTypeId, ClosePeriodInfo closeInfo, String select) {
        List<QFilter> list = new ArrayList<>();
        // 根据组织设置过滤条件
        list.add(new QFilter("org", "=", org));
        // 账簿类型过滤
        if (bookTypeId != null) {
            list.add(new QFilter(closeInfo.getTypeFieldName(), "=", bookTypeId));
        }
        DynamicObjectCollection collection = QueryServiceHelper.query(closeInfo.getFormId(),
                select, list.toArray(new QFilter[0]));
        if (collection.isEmpty()) {
            return 0L;
        }
        return collection.get(0).getLong(select);
    }

    /**
     * 判断当前账簿期间是否已达到结账至期间
     *
     * @return true：当前账簿期间不小于结账至期间,false：当前账簿期间小于结账至期间
     */
    public boolean isReachSelectPeriod(long orgid, Long bookTypeId, ClosePeriodInfo closeInfo) {
        // Both IDs are compared on the 7 characters that end one before the last character. For
        // "1234567890123", substring(5, 12) gives "6789012". An ID shorter than 8 characters,
        // including the 0L returned when no book exists, makes substring throw.
        String currentPer = isHaveBook(orgid, bookTypeId, closeInfo, "curperiod") + "";
        currentPer = currentPer.substring(currentPer.length() - 8, currentPer.length() - 1);
        String selectPer = closeInfo.getAwaitPeriodId() + "";
        selectPer = selectPer.substring(selectPer.length() - 8, selectPer.length() - 1);
        return Integer.parseInt(currentPer) >= Integer.parseInt(selectPer);
    }

    /**
     * failDetails, when given, holds "org_booktype", the check item, the check state and a
     * message. In every case the close-item PK is reset to 0 and the result is marked failed.
     */
    void createFailInfo(ClosePeriodInfo closeInfo,
                                   ClosePeriodResultInfo info, String[] failDetails) {
        //获取推算的当前期间值，以此保证非第一次执行推进期间后仍然能更新之前的失败数据。
        if(failDetails != null){
            String org2book = failDetails[0];
            // For "10_20" this gives organization 10 and book type 20.
            long org = Long.parseLong(org2book.split("_")[0]);
            long bookType = Long.parseLong(org2book.split("_")[1]);
            Long periodId = isHaveBook(org, bookType, closeInfo, "curperiod");
            // The book's current period is preferred; if no book exists, the target period is used
            // instead.
            if(periodId != 0L){
                closeInfo.setCurPeriodId(periodId);
            }else{
                closeInfo.setCurPeriodId(closeInfo.getAwaitPeriodId());
            }
            DynamicObject closecheck = BusinessDataServiceHelper.newDynamicObject("bd_closecheckitem");
            closecheck.set("company", org);
            closecheck.set("period", closeInfo.getCurPeriodId());
            closecheck.set("subsysformnum", closeInfo.getFormId());
            closecheck.set("accountbooks", isHaveBook(org, bookType, closeInfo, "id"));

            DynamicObjectCollection entitys = closecheck.getDynamicObjectCollection("entryentity");
            DynamicObject entity = new DynamicObject(entitys.getDynamicObjectType());
            entity.set("checkitem", failDetails[1]);
            entity.set("checkstate", failDetails[2]);
            entity.set("formquery", null);
            entity.set("formnumber", null);
            entity.set("message", failDetails[3]);
            entitys.add(entity);
            // Closed state "2" is written with zero elapsed time.
            getAndSaveDynamicObject(org, closeInfo, "2", 0L, false);
        }
        closeInfo.setCloseitemPK(0L);
        info.setSuccess(false);
    }



    /**
     * Upserts the close-state row for this company, current period, form and book. The closestate
     * parameter carries the state code ("1" closed, "2" failed).
     */
    void getAndSaveDynamicObject(long companyid, ClosePeriodInfo closeInfo, String closestate, long time, boolean isContinue) {
        Long bookid = isHaveBook(companyid, closeInfo, "id");
        DynamicObject state = getParams(companyid, closeInfo, bookid);
        state.set("company", companyid);
        state.set("period", closeInfo.getCurPeriodId());
        state.set("subsysformnum", closeInfo.getFormId());
        state.set("accountbooks", bookid);
        state.set("thisclosetime", time);
        state.set("linestate", "0");
        state.set("closedate", new Date());
        state.set("closestate", closestate);
        // The closing user is recorded only when the business application is "gl".
        if ("gl".equals(closeInfo.getBizapp())) {
            String closeUserId = RequestContext.getOrCreate().getUserId();
            state.set("closeuser", closeUserId);
        }
        // The save runs in a new transaction, so the state row commits or rolls back independently
        // of any surrounding transaction; on error it is marked for rollback and the error is
        // rethrown.
        try (TXHandle h = TX.requiresNew("gl_subsystem_save")) {
            try {
                SaveServiceHelper.save(new DynamicObject[] { state });
                log.info("数据保存成功........");
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * Returns the existing state row for the key, or a new unsaved one. When duplicates exist, all
     * rows but the first are deleted; for example, three rows leads to the rows at indexes 1 and 2
     * being deleted and row 0 being loaded.
     */
    DynamicObject getParams(long companyid, ClosePeriodInfo closeInfo, long bookid) {
        QFilter org = new QFilter("company", "=", companyid);
        QFilter period = new QFilter("period", "=", closeInfo.getCurPeriodId());
        QFilter system = new QFilter("subsysformnum", "=", closeInfo.getFormId());
        // The book ID is compared as its string form.
        QFilter accountbook = new QFilter("accountbooks", "=", String.valueOf(bookid));
        DynamicObjectCollection collection =
                QueryServiceHelper.query(CLOSE_STATE_ENTITY, "id", new QFilter[] { org, period, accountbook , system});
        if (!collection.isEmpty()) {
            if (collection.size() > 1) {
                Object[] o = new Object[collection.size() - 1];
                for (int i = 1; i < collection.size(); i++) {
                    o[i - 1] = collection.get(i).getPkValue();
                }
                // 历史数据去重
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(CLOSE_STATE_ENTITY), o);
            }
            return BusinessDataServiceHelper.loadSingle(collection.get(0).getLong("id"),
                    EntityMetadataCache.getDataEntityType(CLOSE_STATE_ENTITY));
        }
        return BusinessDataServiceHelper.newDynamicObject(CLOSE_STATE_ENTITY);
    }

    /**
     * Same lookup as the other isHaveBook, except that the book type comes from
     * closeInfo.getBooktype() and is converted to Long through its string form.
     */
    Long isHaveBook(long org, ClosePeriodInfo closeInfo, String select) {
        // 根据组织设置过滤条件
        List<QFilter> list = new ArrayList<>();
        list.add(new QFilter("org", "=", org));
        // 账簿类型过滤
        if (closeInfo.getBooktype() != null) {
            list.add(new QFilter(closeInfo.getTypeFieldName(), "=", Long.valueOf(closeInfo.getBooktype().toString())));
        }
        DynamicObjectCollection collection = QueryServiceHelper.query(closeInfo.getFormId(),
                select, list.toArray(new QFilter[0]));
        if (collection.isEmpty()) {
            return 0L;
        }
        return collection.get(0).getLong(select);
    }
}
