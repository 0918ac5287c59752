/*
 * Tests of AgingValidateUtil: the three request shapes resolved to ids, and each failing check.
 */
package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import kd.bos.context.RequestContext;
import kd.bos.orm.MemoryStore;
import kd.fi.gl.api.AgingApiQueryParam;
import kd.fi.gl.api.MultiCurrencyAgingApiParam;
import kd.fi.gl.exception.GLException;
import kd.fi.gl.reciprocal.agingservice.AgingApiValidateParam;
import kd.fi.gl.reciprocal.agingservice.AgingQueryParam;

class AgingValidateUtilTest {

    /** Org 1 is a business unit, org 2 virtual, org 3 without permission; shared with AsstUtilTest. */
    static final String DATA = "{bos_org:[{id:1,number:'O1'},{id:2,number:'O2'},{id:3,number:'O3'}],"
            + "perm_userperm:[{user:7,org:1,bizapp:'gl',entity:'gl_openapi',permitem:'openapi_query'},"
            + "{user:7,org:2,bizapp:'gl',entity:'gl_openapi',permitem:'openapi_query'}],"
            + "bd_accountbookstype:[{id:10,number:'BT'}],"
            + "gl_accountbook:[{id:100,org:1,booktype:10,periodtype:5,accounttable:20,isbizunit:true},"
            + "{id:101,org:2,booktype:10,periodtype:5,accounttable:20,isbizunit:false}],"
            + "bd_period:[{id:120240020,number:'202402',periodtype:5,periodyear:2024,periodnumber:2,begindate:'2024-02-01',enddate:'2024-02-29'},"
            + "{id:120240030,number:'202403',periodtype:5,periodyear:2024,periodnumber:3,begindate:'2024-03-01',enddate:'2024-03-31'},"
            + "{id:120240130,number:'2024T',periodtype:5,periodyear:2024,periodnumber:13,begindate:'2024-12-31',enddate:'2024-12-31'}],"
            + "bd_currency:[{id:30,number:'CNY'},{id:31,number:'USD'}],"
            + "bd_accountview:[{id:40,masterid:41,number:'1122',accounttable:20,createorg:1,startdate:'2000-01-01',enddate:'2100-12-31',"
            + "checkitementry:[{asstactitem:50,isreciprocal:true},{asstactitem:51,isreciprocal:true},{asstactitem:52,isreciprocal:false}]}],"
            + "bd_asstacttype:[{id:50,number:'CUS',flexfield:'f0001',flexid:2,valuetype:'1',valuesource:60},"
            + "{id:51,number:'LVL',flexfield:'f0002',flexid:2,valuetype:'2',assistanttype:70},"
            + "{id:52,number:'PRJ',flexfield:'f0003',flexid:2,valuetype:'1',valuesource:61}],"
            + "bos_entityobject:[{id:60,number:'bd_customer'},{id:61,number:'bd_project'}],"
            + "bos_assistantdatagroup:[{id:70,number:'LVLGRP'}],"
            + "bos_assistantdata_detail:[{id:80,masterid:81,number:'A',group:70}],"
            + "bd_customer:[{id:90,masterid:91,number:'C1',name:'Cust'}],"
            + "bd_project:[{id:95,number:'P1',name:'Proj'}],"
            + "gl_reciprocalinit:[{org:1,booktype:10,account:41,period:120240030,isendinit:true}],"
            + "bd_comassistgroup:[{id:1,number:'G1',org:1,booktype:10,entryentity:[{key:'comassist1',valuesource:'bd_customer'},"
            + "{key:'comassist2',valuesource:'bd_project'}]},{id:2,number:'G2',org:2,booktype:10,entryentity:[{key:'comassist1',valuesource:'bd_customer'}]}]}";

    /**
     * Each test reloads the shared rows and starts a fresh request context, so a change made by
     * one case cannot leak into the next.
     */
    @BeforeEach
    void setUp() {
        // The store is loaded before the context is created; the checks read the organizations,
        // books, periods and permissions from these rows.
        MemoryStore.load(DATA);
        // User 7 is the user in both perm_userperm rows, so orgs 1 and 2 pass the permission check
        // and org 3, which has no row, fails it.
        RequestContext.create(7L);
    }

    @Test
    void plainRequestResolvesToIds() {
        MultiCurrencyAgingApiParam request = request();
        // The plain converter carries a single currency number, so CNY resolves to the one id 30
        // and the result is not a segmented query.
        AgingQueryParam result = AgingValidateUtil.validateApiAgingParam(AgingValidateUtil.apiParamToValidateParam(request));
        assertCommon(result);
        assertEquals(Collections.singletonList(30L), result.getCurrencyIds());
        assertEquals(false, result.isSeg());
        // request() never sets agingDayFrom, yet 0 is expected; agingDayTo keeps the 30 it was
        // given.
        assertEquals(Arrays.asList(0, 30), Arrays.asList(result.getAgingDayFrom(), result.getAgingDayTo()));
    }

    @Test
    void segRequestResolvesToIds() {
        MultiCurrencyAgingApiParam request = request();
        // "BaseCurrency" has no bd_currency row, but the assertion below expects it to resolve to
        // currency id 0.
        request.setCurrencyNumber("BaseCurrency");
        AgingQueryParam result = AgingValidateUtil.validateApiAgingParam(AgingValidateUtil.segApiParamToValidateParam(request));
        assertCommon(result);
        assertEquals(Collections.singletonList(0L), result.getCurrencyIds());
        assertEquals(true, result.isSeg());
        // The segmented shape passes both ranges through unchanged, in the order given.
        assertEquals(Arrays.asList(0, 30, 60), result.getUnDueRange());
        assertEquals(Collections.singletonList(90), result.getOverDueRange());
    }

    @Test
    void multiCurrencyRequestResolvesToIds() {
        MultiCurrencyAgingApiParam request = request();
        // Both numbers exist: CNY is id 30 and USD is id 31.
        request.setCurrencyNumbers(Arrays.asList("CNY", "USD"));
        AgingQueryParam result = AgingValidateUtil.validateApiAgingParam(AgingValidateUtil.multiCurrencyParamToValidateParam(request));
        assertCommon(result);
        // The ids are compared as sets, so the test does not depend on their order.
        assertEquals(new HashSet<>(Arrays.asList(30L, 31L)), new HashSet<>(result.getCurrencyIds()));
        assertEquals(true, result.isSeg());
    }

    /**
     * The fourth argument, a short label, is used as the display name of each case.
     */
    @ParameterizedTest(name = "{3}")
    @MethodSource("failures")
    void failingCheckThrowsItsMessage(String shape, Consumer<MultiCurrencyAgingApiParam> change, String message, String name) {
        MultiCurrencyAgingApiParam request = request();
        change.accept(request);
        // "plain" selects the single-currency converter; every other shape uses the segmented
        // converter, which is the only one that carries the two aging ranges.
        AgingApiValidateParam param = "plain".equals(shape) ? AgingValidateUtil.apiParamToValidateParam(request)
                : AgingValidateUtil.segApiParamToValidateParam(request);
        // The message must match exactly, quotation marks included, because the ResManager stub
        // returns the given text with its placeholders filled in.
        assertEquals(message, assertThrows(GLException.class, () -> AgingValidateUtil.validateApiAgingParam(param)).getMessage());
    }

    static Stream<Arguments> failures() {
        // Each case breaks one field of the valid request. "X" matches no bos_org number. O2's
        // book 101 has isbizunit false. 2025-01-15 lies after every period, the last of which ends
        // on 2024-12-31. 9999 and XXX match no account or currency. PRJ is on account 1122, but
        // its check item has isreciprocal false.
        return Stream.of(
                failure("plain", p -> p.setOrgNumber("X"), "“核算组织”为空。", "unknown org"),
                failure("plain", p -> p.setOrgNumber("O3"), "组织“O3”没有“开放接口查询”权限。", "no API permission"),
                failure("plain", p -> p.setOrgNumber("O2"), "不能为“虚体组织”。", "virtual org"),
                failure("plain", p -> p.setBookedDate(date("2025-01-15")), "记账日期对应的期间不存在。", "no period"),
                failure("plain", p -> p.setAccountNumber("9999"), "科目编码有误或组织对该科目编码没有权限。", "bad account"),
                failure("plain", p -> p.setCurrencyNumber("XXX"), "币种“编码”不存在。", "unknown currency"),
                failure("plain", p -> p.setAssgrp(Collections.singletonMap("PRJ", Collections.singletonList("P1"))),
                        "“[PRJ]”不是往来核算维度编码或不是该科目核算维度编码。", "dimension not on account"),
                failure("seg", p -> {
                    // An empty list and a null are both expected to count as an empty range.
                    p.setUnDueRange(Collections.emptyList());
                    // Setting null here, while the other range is an empty list, checks that both
                    // forms are treated as empty.
                    p.setOverDueRange(null);
                }, "“未到期账龄段”和“到期账龄段”不能同时为空。", "both ranges empty"),
                failure("seg", p -> p.setUnDueRange(Arrays.asList(0, 30, 10)), "账龄段数字只能从小到大，且不相等。", "descending range"),
                failure("plain", p -> p.setAgingDayFrom(-1), "“账龄段”数字不能小于0。", "negative days"),
                failure("plain", p -> p.setCaculateRule(0), "“账龄规则”有误。", "bad rule"),
                failure("plain", p -> p.setBookedDate(date("2024-02-15")), "科目未结束往来初始化。", "init not ended"));
    }

    /**
     * The arguments are packed in the same order as the parameters of
     * failingCheckThrowsItsMessage.
     */
    private static Arguments failure(String shape, Consumer<MultiCurrencyAgingApiParam> change, String message, String name) {
        return Arguments.of(shape, change, message, name);
    }

    /** A valid request; each converter copies the fields of its own shape. */
    private static MultiCurrencyAgingApiParam request() {
        // The request passes every check; each failure case changes just one field of it.
        MultiCurrencyAgingApiParam request = new MultiCurrencyAgingApiParam();
        request.setOrgNumber("O1");
        request.setBookTypeNumber("BT");
        request.setAccountNumber("1122");
        request.setCurrencyNumber("CNY");
        Map<String, List<String>> assgrp = new HashMap<>();
        assgrp.put("CUS", Collections.singletonList("C1"));
        // The blank member is expected to add no id: assertCommon looks for only 81 under f0002.
        assgrp.put("LVL", Arrays.asList("A", ""));
        request.setAssgrp(assgrp);
        // 2024-03-15 falls in period 202403 (id 120240030), the period named by the
        // gl_reciprocalinit row for org 1, book type 10 and account master 41. The "init not
        // ended" case instead uses a date in 202402.
        request.setBookedDate(date("2024-03-15"));
        request.setExpireDate(date("2024-03-31"));
        request.setAgingDayTo(30);
        request.setUnDueRange(Arrays.asList(0, 30, 60));
        request.setOverDueRange(Collections.singletonList(90));
        // Rule 1 is accepted, while rule 0 fails with the "bad rule" message.
        request.setCaculateRule(1);
        return request;
    }

    /**
     * The expected values are org 1, book type 10, and period type 5 and account table 20 from
     * book 100. The account id is expected to be 41, the masterid of account 40, not the row id.
     */
    private static void assertCommon(AgingQueryParam result) {
        assertEquals(Arrays.asList(1L, 10L, 5L, 20L, 41L), Arrays.asList(result.getOrgId(), result.getBookTypeId(),
                result.getPeriodType(), result.getAccountTableId(), result.getAccountMasterId()));
        Map<String, Object> assgrp = new HashMap<>();
        // C1 is customer row 90 with masterid 91, and the dimension is keyed by the flexfield of
        // type CUS.
        assgrp.put("f0001", Collections.singleton(91L));
        // A is assistant-data row 80 with masterid 81, and it is keyed by the flexfield of type
        // LVL.
        assgrp.put("f0002", Collections.singleton(81L));
        assertEquals(assgrp, result.getAssgrp());
        assertEquals(Arrays.asList(date("2024-03-15"), date("2024-03-31"), 1), Arrays.asList(result.getBookedDate(),
                result.getExpireDate(), result.getCaculateRule()));
    }

    /**
     * The helper is static and not private, so both the request builder and the assertions build
     * dates the same way, at midnight in the default time zone.
     */
    static Date date(String text) {
        try {
            // A new SimpleDateFormat is made on each call because the class is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // The checked ParseException is wrapped so that the helper can be called inside
            // lambdas.
            throw new IllegalArgumentException(e);
        }
    }
}
