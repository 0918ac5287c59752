/*
 * Lookups of the aging-analysis API: the reciprocal assist types of an account (checkitementry
 * rows of bd_accountview marked isreciprocal, as bd_asstacttype numbers) and whether the
 * reciprocal init of a book's account has ended (gl_reciprocalinit).
 */
package kd.fi.gl.reciprocal.agingservice.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;

public class AgingApiUtil {

    /**
     * Account master id -> reciprocal assist type numbers, for the accounts of the table created by
     * the org and valid in the period. A blank number gives key 0 with the types of every such
     * account; a number that matches no account gives an empty map.
     */
    public static Map<Long, Set<String>> getAcctIdAndTypeNumberMap(DynamicObject period, long orgId, long accountTableId, String acctNumber) {
        QFilter filter = new QFilter("accounttable", "=", accountTableId).and("createorg", "=", orgId)
                .and("startdate", "<=", period.getDate("enddate")).and("enddate", ">=", period.getDate("begindate"));
        boolean blank = StringUtils.isBlank(acctNumber);
        Map<Long, Set<Long>> typeIdMap = new HashMap<>(8);
        if (blank) {
            typeIdMap.put(0L, new HashSet<>(8));
        } else {
            filter.and("number", "=", acctNumber);
        }
        Set<Long> allTypeIds = new HashSet<>(8);
        for (DynamicObject account : QueryServiceHelper.query("bd_accountview", "masterid,checkitementry", filter.toArray())) {
            Set<Long> typeIds = typeIdMap.computeIfAbsent(blank ? 0L : account.getLong("masterid"), key -> new HashSet<>(8));
            for (DynamicObject item : account.getDynamicObjectCollection("checkitementry")) {
                if (item.getBoolean("isreciprocal")) {
                    typeIds.add(item.getLong("asstactitem"));
                }
            }
            allTypeIds.addAll(typeIds);
        }
        Map<Long, String> typeNumbers = new HashMap<>(8);
        for (DynamicObject type : QueryServiceHelper.query("bd_asstacttype", "id,number", new QFilter("id", "in", allTypeIds).toArray())) {
            typeNumbers.put(type.getLong("id"), type.getString("number"));
        }
        Map<Long, Set<String>> result = new HashMap<>(typeIdMap.size());
        typeIdMap.forEach((masterId, typeIds) -> {
            Set<String> numbers = new HashSet<>(typeIds.size());
            typeIds.forEach(typeId -> numbers.add(typeNumbers.get(typeId)));
            result.put(masterId, numbers);
        });
        return result;
    }

    /**
     * Whether the book's reciprocal init has ended for the account (any account when 0) in a period
     * up to the given one.
     */
    public static boolean isEndInit(AccountBookInfo bookInfo, long periodId, long accountMasterId) {
        QFilter filter = new QFilter("org", "=", bookInfo.getOrgId()).and("booktype", "=", bookInfo.getBookTypeId())
                .and("period", "<=", periodId).and("isendinit", "=", true);
        if (accountMasterId != 0) {
            filter.and("account", "=", accountMasterId);
        }
        return QueryServiceHelper.queryOne("gl_reciprocalinit", "id", filter.toArray()) != null;
    }
}
