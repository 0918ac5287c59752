/*
 * Converts codes submitted through an open API into internal ids for general-ledger use: accounts,
 * assistant accounting type members and common-dimension values, plus lookups of periods and
 * common-dimension groups. acctAssgrpNumberToID collects the account numbers and per-type member
 * numbers, resolves the accounts valid at a period's end date, then hands member resolution to
 * assgrpNumberToID and rebuilds each combination keyed by flex field. queryPeriodIdByNumber
 * returns the period whose id and enddate that method reads. getUniqueCommonAssistGroup returns
 * the group that transComassist, checkComAssistFieldIsExist and queryComAssistIdToNum read. No
 * state is shared beyond the key constants.
 */
package kd.fi.gl.util;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.exception.GLException;

/**
 * OpenApi独自的API util
 *
 */
public class AsstUtil {



    public static final String accountKey = "accountMap";

    /**
     * Key under which assgrpNumberToID returns the map from assistant type number to flex field
     * name.
     */
    public static final String flexfieldKey = "flexfieldMap";

    /**
     * Key under which assgrpNumberToID returns the map from flex field to its member-number-to-id
     * map.
     */
    public static final String assgrpKey = "assgrpIdMap";


    /**
     * Prefix of common dimension keys; queryComAssistIdToNum strips it and reads the rest as a
     * 1-based field position, so "comassist3" selects the third field's value source.
     */
    public static final String COM_ASSIST_PRE = "comassist";


    /**
     * 将科目和辅助核算组合转换为id
     *
     * @param accountAssgrpMap 科目和辅助核算组合
     * @return map
     */
    public static Map<String, Object> acctAssgrpNumberToID(Map<String, List<Map<String, String>>> accountAssgrpMap, long accountTableId,
                                                                  long[] orgIds, DynamicObject period) {

        // First pass: gather every account number and group member numbers by assistant type
        // number across all combinations, so accounts and members are each looked up in one batch
        // rather than per combination.
        List<String> accountNumbers = new ArrayList<>(accountAssgrpMap.size());
        Map<String, List<String>> assgrpMap = new HashMap<>();

        for (Map.Entry<String, List<Map<String, String>>> map : accountAssgrpMap.entrySet()) {
            accountNumbers.add(map.getKey());

            if (map.getValue() == null) {
                continue;
            }
            // 会计科目+辅助核算组合
            for (Map<String, String> groupMap : map.getValue()) {
                for (Map.Entry<String, String> groupEntry : groupMap.entrySet()) {
                    String asstactTypeNumber = groupEntry.getKey();
                    // A blank member value only registers the type with a null list; putIfAbsent
                    // keeps a list already gathered, and a later non-blank value for the same type
                    // replaces the null with a new list. Types left with a null list get an empty
                    // id map, which makes the second pass write null for them.
                    if (!StringUtils.isEmpty(groupEntry.getValue())) {
                        String assgrpNumber = groupEntry.getValue();
                        if (assgrpMap.get(asstactTypeNumber) != null) {
                            assgrpMap.get(asstactTypeNumber).add(assgrpNumber);
                        } else {
                            List<String> assgrpNumbers = new ArrayList<>();
                            assgrpNumbers.add(assgrpNumber);
                            assgrpMap.put(asstactTypeNumber, assgrpNumbers);
                        }
                    } else {
                        // 不覆盖已收集的编码
                        assgrpMap.putIfAbsent(asstactTypeNumber, null);
                    }
                }
            }
        }

        QFilter faccountNumber = new QFilter("number", "in", accountNumbers);
        // An account version qualifies only if its validity range covers the period end date:
        // startdate on or before it and enddate on or after it.
        QFilter atFilter = new QFilter("startdate", "<=", period.getDate("enddate"));
        atFilter.and(new QFilter("enddate", ">=", period.getDate("enddate")));

        Map<String, Long> acctMap = new HashMap<>(10);
        List<QFilter> filters = new ArrayList<>(10);
        filters.add(faccountNumber);
        filters.add(atFilter);
        // 根据科目编码，查询所有科目的id
        IAccountQueryFacadeService accFacadeService = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        // The query is scoped to the given orgs, account table and period id, and
        // try-with-resources closes the DataSet. If two rows share a number, the later one wins in
        // acctMap.
        try(DataSet ds = accFacadeService.query("id,number", Arrays.stream(orgIds).boxed().collect(Collectors.toSet()), accountTableId, period.getLong("id"), filters)) {
            for (Row row : ds) {
                acctMap.put(row.getString("number"), row.getLong("id"));
            }
        }
        Map<Long, List<Map<String, Long>>> resultMap = new HashMap<>(accountAssgrpMap.size());
        // 科目id，辅助核算组合和辅助核算成员
        Map<String, Map<String, ?>> flexAssgrpMap = assgrpNumberToID(assgrpMap);
        Map<String, String> flexFieldMap = (Map<String, String>) flexAssgrpMap.get(AsstUtil.flexfieldKey);
        Map<String, Map<String, Long>> assgrpIdMap = (Map<String, Map<String, Long>>) flexAssgrpMap.get(AsstUtil.assgrpKey);
        for (Map.Entry<String, List<Map<String, String>>> acctAssEntry : accountAssgrpMap.entrySet()) {
            String acctNumber = acctAssEntry.getKey();
            // Account numbers with no matching account are dropped from the result together with
            // their combinations.
            if (acctMap.get(acctNumber) == null) {
                continue;
            }
            long acctId = acctMap.get(acctNumber);

            List<Map<String, String>> assgrpNumberList = acctAssEntry.getValue();
            // A null combination list still yields an entry mapping the account id to an empty
            // list.
            if (assgrpNumberList == null) {
                assgrpNumberList = new ArrayList<>();
            }
            List<Map<String, Long>> assgrpIdList = new ArrayList<>(assgrpNumberList.size());
            for (Map<String, String> asstMap : assgrpNumberList) {
                Map<String, Long> asstGroupMap = new HashMap<>();
                for (Map.Entry<String, String> asstEntry : asstMap.entrySet()) {
                    String flexField = flexFieldMap.get(asstEntry.getKey());
                    Map<String, Long> assMap = assgrpIdMap.get(flexField);
                    // A type that was not loaded (unknown number or another flex id) has no id map
                    // and is left out of the combination.
                    if (assMap == null) {
                        continue;
                    }
                    // Each combination becomes flex field to member id: null when the value is
                    // blank or the type's id map is empty, 0 when no id was found, otherwise the
                    // id. E.g. {"001": "C01"} with type 001 on flex field f1 and C01 resolved to
                    // 42 gives {f1: 42}.
                    if (assMap.isEmpty() || StringUtils.isBlank(asstEntry.getValue())) {
                        asstGroupMap.put(flexField, null);
                    } else {
                        long assId = 0;
                        if (assMap.get(asstEntry.getValue()) != null) {
                            assId = assMap.get(asstEntry.getValue());
                        }
                        asstGroupMap.put(flexField, assId);
                    }
                }
                assgrpIdList.add(asstGroupMap);
            }
            resultMap.put(acctId, assgrpIdList);
        }
        // The result holds the type-to-flex-field map under "numberToFlex" and, under
        // "flexToIdMap", each account id mapped to its list of flex-field combinations.
        Map<String, Object> flexMap = new HashMap<>();
        flexMap.put("numberToFlex", flexFieldMap);
        flexMap.put("flexToIdMap", resultMap);
        return flexMap;
    }

    /**
     * 辅助核算组合的编码转换为id
     */
    public static Map<String,Map<String,?>> assgrpNumberToID(Map<String, List<String>> assgrpMap) {
        // Loads the assistant types for the given type numbers, restricted to flexid 2. For each
        // type it then queries the type's value entity by member number, building flex field to
        // member number to id.
        Map<String, Map<String, Long>> assgrpIdMap = new HashMap<>(assgrpMap.size());
        String flexField = "flexfield";
        String asstactType = "bd_asstacttype";
        List<String> asstNumberList = new ArrayList<>(assgrpMap.size());
        for (Map.Entry<String, List<String>> mapEntry : assgrpMap.entrySet()) {
            asstNumberList.add(mapEntry.getKey());
        }
        QFilter fnumber = new QFilter("number", "in", asstNumberList);
        QFilter fflex = new QFilter("flexid", "=", 2L);
        // load is used here because valuesource and assistanttype are read below as referenced
        // objects.
        DynamicObject[] accTypes = BusinessDataServiceHelper.load(asstactType, "number,flexfield,valuesource,valuetype,assistanttype", new QFilter[]{fnumber,fflex});
        Map<String, String> flexfieldMap = new HashMap<>(accTypes.length);
        for (DynamicObject assgrpDyn : accTypes) {
            flexfieldMap.put(assgrpDyn.getString("number"), assgrpDyn.getString("flexfield"));
        }

        // 有可能会有重复的辅助核算类型，合并一下
        Map<String,DynamicObject> accTypeMap = new HashMap<>(accTypes.length);
        // Keyed by flex field, so two types sharing a flex field collapse into one entry and the
        // last loaded wins.
        for (DynamicObject accType : accTypes) {
            accTypeMap.put(accType.getString(flexField), accType);
        }

        // 辅助核算组合
        for (Map.Entry<String, List<String>> assgrpEntry : assgrpMap.entrySet()) {
            String flex = flexfieldMap.get(assgrpEntry.getKey());
            List<String> baseNumberList =  assgrpEntry.getValue();

            // An input type with no loaded type is skipped and gets no entry in assgrpIdMap.
            DynamicObject accType = accTypeMap.get(flex);
            if (accType==null) {
                continue;
            }
            String entityName = "";
            QFilter fbaseNumber = new QFilter("number", "in", baseNumberList);

            // 辅助核算成员
            DynamicObjectCollection baseColl = null;
            // 大部分实体的有使用主数据，先置为masterid
            String midField = "masterid";
            // Value type "1" queries the base data entity named by valuesource. It reads masterid
            // when that entity declares it and id otherwise, and the same field is read back into
            // numberIdMap.
            if ("1".equals(accType.getString("valuetype"))) {
                // 基础资料
                entityName = accType.getDynamicObject("valuesource").getString("number");
                if (EntityMetadataCache.getDataEntityType(entityName).getProperty("masterid") == null) {
                    midField = "id";
                }
                baseColl = QueryServiceHelper.query(entityName, midField+",number", new QFilter[]{fbaseNumber});
            } else if ("2".equals(accType.getString("valuetype")) && accType.getDynamicObject("assistanttype") != null) {
                // 辅助资料
                entityName = accType.getDynamicObject("assistanttype").getString("number");
                // Value type "2" finds the assistant data group by the assistanttype number and
                // queries that group's details by member number; midField stays masterid here. Any
                // other value type leaves baseColl null, so every member maps to 0.
                QFilter filterGroup = new QFilter("number", "=", entityName);
                DynamicObject groupDyn = QueryServiceHelper.queryOne("bos_assistantdatagroup", "id", new QFilter[]{filterGroup});
                QFilter fDetail = new QFilter("group.id", "=", groupDyn.get("id"));
                baseColl = QueryServiceHelper.query("bos_assistantdata_detail", "id,masterid,number", new QFilter[]{fDetail, fbaseNumber});
            }

            // 未查询到，置为0
            Map<String, Long> numberIdMap = new HashMap<>(0);
            // A null or empty number list leaves the map empty. Otherwise every requested number
            // gets an entry, with 0 where the query returned nothing; e.g. numbers [A, B] where
            // only A resolves to 7 give {A: 7, B: 0}.
            if (baseNumberList != null && !baseNumberList.isEmpty()) {
                if (baseColl != null) {
                    numberIdMap = new HashMap<>(baseColl.size());
                    for (DynamicObject baseDyn : baseColl) {
                        numberIdMap.put(baseDyn.getString("number"), baseDyn.getLong(midField));
                    }
                }
                for (String number : baseNumberList) {
                    numberIdMap.putIfAbsent(number, 0L);
                }
            }
            // If two input types share a flex field, the later one overwrites the earlier map.
            assgrpIdMap.put(flex, numberIdMap);
        }

        Map<String, Map<String, ?>> map = new HashMap<>();
        map.put(AsstUtil.flexfieldKey, flexfieldMap);
        map.put(AsstUtil.assgrpKey, assgrpIdMap);
        return map;
    }

    /**
     * 将公共维度组合编码转为id
     * @return map
     */
    public static Map<String,List<Long>> transComassist(CommonAssistGroup commonAssistGroup, Map<String, List<String>> comassist) {
        // For each requested key, takes the first group field with that key and queries the
        // primary keys of its value source whose number is in the given list, converting each to
        // Long through its string form. Keys absent from the group are left out, and numbers that
        // match nothing add no id, so a list can be shorter than its input.
        Map<String,List<Long>> map = new HashMap<>(comassist.size());
        comassist.forEach((k, v) -> {
            List<CommonAssistField> collect = commonAssistGroup.getFields().stream().filter(x -> x.getKey().equals(k)).collect(Collectors.toList());
            if (!collect.isEmpty()) {
                CommonAssistField commonAssist = collect.get(0);
                map.put(commonAssist.getKey(), QueryServiceHelper.queryPrimaryKeys(commonAssist.getProperty().getValueSource(), new QFilter[]{new QFilter("number", "in", v)},null, -1).stream().map(x -> Long.parseLong(String.valueOf(x))).collect(Collectors.toList()));
            }
        });
        return map;
    }

    /**
     * 根据期间编码获取期间
     * @return dyn
     */
    public static DynamicObject queryPeriodIdByNumber(long periodType, String periodNumberStr){
        QFilter fpt = new QFilter("periodtype", "=", periodType);
        // Empty input returns null before any query is run.
        if(StringUtils.isEmpty(periodNumberStr)){
            return null;
        }
        QFilter fpn;
        // A code ending in "T" is matched exactly against the period number.
        if(periodNumberStr.endsWith("T")){
            fpn = new QFilter("number", "=", periodNumberStr);
        } else {
            // Otherwise the code must be six characters read as year and period: "202403" becomes
            // periodyear 2024 and periodnumber 3. Any other length returns null, and non-digit
            // characters make parseInt throw NumberFormatException.
            if(periodNumberStr.length() != 6) {
                return null;
            }
            int year = Integer.parseInt(periodNumberStr.substring(0, 4));
            int period = Integer.parseInt(periodNumberStr.substring(4, 6));
            fpn = new QFilter("periodyear", "=", year).and(new QFilter("periodnumber", "=", period));
        }
        // Returns null when no period of the given type matches; only id and enddate are selected,
        // which is what acctAssgrpNumberToID reads.
        return QueryServiceHelper.queryOne("bd_period", "id,enddate", new QFilter[]{fpt, fpn});
    }

    /**
     * 判断公共维度类型是否存在
     * @param comAssistFieldSet 传入的公共维度值
     * @return boolean 是否存在
     */
    public static boolean checkComAssistFieldIsExist(CommonAssistGroup commonAssistGroup, Set<String> comAssistFieldSet) {
        List<String> allCommonAssistKeys = commonAssistGroup.getFields().stream().map(CommonAssistField::getKey).collect(Collectors.toList());
        // Returns false on the first key not among the group's field keys; an empty set returns
        // true.
        for (String comAssistField : comAssistFieldSet) {
            if (!allCommonAssistKeys.contains(comAssistField)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取table<公共维度key,实体id,实体编码和名称>
     * @return table
     */
    public static Table<String,Long,Map<String,String>> queryComAssistIdToNum(Map<String, Set<Long>> comAssistToIdsMap,
                                                                                     CommonAssistGroup commonAssistGroup) {
        Table<String, Long, Map<String, String>> table = HashBasedTable.create();
        // Value sources are listed in the group's field order, so the position parsed from each
        // key picks the matching field.
        List<String> comAssistValSource = commonAssistGroup.getFields().stream().map(x -> x.getProperty().getValueSource()).collect(Collectors.toList());
        for (Map.Entry<String, Set<Long>> comAssistToIdsEntry : comAssistToIdsMap.entrySet()){
            String comAssistKey = comAssistToIdsEntry.getKey();
            // The suffix after COM_ASSIST_PRE must be a number from 1 to the field count; e.g.
            // "comassist2" reads index 1. Other keys throw NumberFormatException or
            // IndexOutOfBoundsException.
            DataSet dataSet = queryEntityId(comAssistValSource.get(Integer.parseInt(comAssistKey.substring(AsstUtil.COM_ASSIST_PRE.length())) - 1), comAssistToIdsEntry.getValue());
            try{
                while (dataSet.hasNext()){
                    Row row = dataSet.next();
                    Map<String, String> comAssistInfoMap = new HashMap<>(8);
                    comAssistInfoMap.put("number", row.getString("number"));
                    comAssistInfoMap.put("name", row.getString("name"));
                    // The row is the dimension key and the column is the entity id; ids not found
                    // in the entity produce no cell.
                    table.put(comAssistKey, row.getLong("id"), comAssistInfoMap);
                }
            }finally {
                // queryEntityId returns an open DataSet, so it is closed here even if reading
                // fails.
                dataSet.close();
            }
        }
        return table;
    }

    /**
     * 获取公共维度组合，不唯一时抛出异常
     * @param orgIds 组织ID
     * @param bookTypeId 核算体系ID
     * @return kd.fi.bd.business.service.comassist.CommonAssistGroup
     */
    public static CommonAssistGroup getUniqueCommonAssistGroup(Set<Long> orgIds, long bookTypeId) {
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        // Fetches the group for every org under the single booktype; null cells are skipped below.
        Table<Long, Long, CommonAssistGroup> groupTable = commonAssistService.batchGetGroup(orgIds, Collections.singletonList(bookTypeId), GroupOption.COMMON);
        Set<String> availableGroupIds = groupTable.values().stream()
                .filter(Objects::nonNull)
                .map(CommonAssistGroup::getId)
                .collect(Collectors.toSet());
        // Different group ids across orgs raise a GLException. One id, even if shared by several
        // orgs, returns one of those groups. With no group, a placeholder with id "empty" and no
        // fields is returned, on which the existence check fails for any key and transComassist
        // returns an empty map.
        if(availableGroupIds.size() > 1){
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("公共维度类型不一致，请检查", "AsstUtil_0", "fi-gl-webapi"));
        }else {
            return groupTable.values().stream()
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElseGet(() -> new CommonAssistGroup("empty", Collections.emptyList()));
        }
    }

    public static DataSet queryEntityId(String entityId, Set<Long> ids){
        // Selects number, name and id of the given entity for the ids; the caller owns the
        // returned DataSet and must close it.
        return QueryServiceHelper.queryDataSet(AsstUtil.class.getName(),
                entityId,
                "number,name,id",
                new QFilter[]{new QFilter("id", "in", ids)},
                null
        );
    }

}
