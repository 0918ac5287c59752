/*
 * Tests of AsstUtil on the data of AgingValidateUtilTest: account and assist numbers to ids,
 * periods by number, and the common-dimension group of a book type.
 */
package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.google.common.collect.Table;

import kd.bos.context.RequestContext;
import kd.bos.orm.MemoryStore;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.gl.exception.GLException;

class AsstUtilTest {

    @BeforeEach
    void setUp() {
        // The same rows as AgingValidateUtilTest are used, so the ids in the assertions come from
        // its DATA.
        MemoryStore.load(AgingValidateUtilTest.DATA);
        RequestContext.create(7L);
    }

    @Test
    void acctAssgrpNumberToIdGivesAccountIdsAndMemberIds() {
        // One map per row: PRJ is on the account though it is not reciprocal, LVL "ZZ" is not an
        // assistant-data number, and NOPE is not an assist type.
        Map<String, String> full = new LinkedHashMap<>();
        full.put("CUS", "C1");
        full.put("PRJ", "P1");
        full.put("LVL", "ZZ");
        full.put("NOPE", "N1");
        // A blank CUS is expected to map to null; the unknown "ZZ" above is expected to map to 0.
        Map<String, String> blank = new LinkedHashMap<>();
        blank.put("CUS", "");
        blank.put("LVL", "A");
        Map<String, List<Map<String, String>>> input = new HashMap<>();
        input.put("1122", Arrays.asList(full, blank));
        // 9999 matches no account, so only account 40 appears in flexToIdMap.
        input.put("9999", null);

        // The arguments are account table 20, org 1 and the row of period 202403, which are the
        // values the account rows are checked against.
        Map<String, Object> result = AsstUtil.acctAssgrpNumberToID(input, 20L, new long[]{1L},
                AsstUtil.queryPeriodIdByNumber(5L, "202403"));

        Map<String, String> numberToFlex = new HashMap<>();
        numberToFlex.put("CUS", "f0001");
        numberToFlex.put("LVL", "f0002");
        numberToFlex.put("PRJ", "f0003");
        assertEquals(numberToFlex, result.get("numberToFlex"));
        Map<String, Long> fullIds = new HashMap<>();
        fullIds.put("f0001", 91L);
        // bd_project rows have no masterid, so P1 is expected to resolve to its row id 95, while
        // C1 resolves to masterid 91.
        fullIds.put("f0003", 95L);
        fullIds.put("f0002", 0L);
        Map<String, Long> blankIds = new HashMap<>();
        blankIds.put("f0001", null);
        blankIds.put("f0002", 81L);
        assertEquals(Collections.singletonMap(40L, Arrays.asList(fullIds, blankIds)), result.get("flexToIdMap"));
    }

    @ParameterizedTest
    @CsvSource({"202403, 120240030", "2024T, 120240130"})
    void queryPeriodIdByNumberFindsThePeriod(String number, long periodId) {
        // "2024T" (period number 13) is expected to be found by number, just like an ordinary
        // period.
        assertEquals(periodId, AsstUtil.queryPeriodIdByNumber(5L, number).getLong("id"));
    }

    @Test
    void commonAssistGroupConvertsNumbersAndIds() {
        CommonAssistGroup group = AsstUtil.getUniqueCommonAssistGroup(Collections.singleton(1L), 10L);
        // getId is expected to give the group number G1, not its row id 1.
        assertEquals("G1", group.getId());
        assertTrue(AsstUtil.checkComAssistFieldIsExist(group, new HashSet<>(Arrays.asList("comassist1", "comassist2"))));
        // The check fails when any key is missing: comassist3 is not in group G1.
        assertFalse(AsstUtil.checkComAssistFieldIsExist(group, Collections.singleton("comassist3")));

        Map<String, List<String>> numbers = new HashMap<>();
        numbers.put("comassist1", Collections.singletonList("C1"));
        // "PX" matches no project and is expected to be dropped rather than rejected.
        numbers.put("comassist2", Arrays.asList("P1", "PX"));
        Map<String, List<Long>> ids = new HashMap<>();
        // Unlike acctAssgrpNumberToID, these are row ids, so C1 gives 90 and not 91.
        ids.put("comassist1", Collections.singletonList(90L));
        ids.put("comassist2", Collections.singletonList(95L));
        assertEquals(ids, AsstUtil.transComassist(group, numbers));

        Map<String, Set<Long>> idSets = new HashMap<>();
        idSets.put("comassist1", Collections.singleton(90L));
        idSets.put("comassist2", Collections.singleton(95L));
        Table<String, Long, Map<String, String>> table = AsstUtil.queryComAssistIdToNum(idSets, group);
        // There is one cell per key and id pair, and each cell holds that member's fields.
        assertEquals(2, table.size());
        assertEquals("Cust", table.get("comassist1", 90L).get("name"));
        assertEquals("P1", table.get("comassist2", 95L).get("number"));
    }

    @Test
    void orgsWithDifferentGroupsAreRejected() {
        GLException error = assertThrows(GLException.class,
                () -> AsstUtil.getUniqueCommonAssistGroup(new HashSet<>(Arrays.asList(1L, 2L)), 10L));
        assertEquals("公共维度类型不一致，请检查", error.getMessage());
    }
}
