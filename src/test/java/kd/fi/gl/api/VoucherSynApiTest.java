/*
 * Calls the voucher-synchronization open APIs through the API host over an in-memory store of three
 * vouchers, two of them with a synchronization relation, and checks the replies and the stored data.
 */
package kd.fi.gl.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.server.ApiServer;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Every call goes through ApiServer as user 1, and the store is reloaded before each test, so
 * tests do not rely on one another's writes.
 */
class VoucherSynApiTest {

    @BeforeEach
    void loadStore() {
        // Vouchers 1 and 2 start effective, unmarked, and each with one relation to a source
        // voucher. Voucher 3 starts marked in error, disabled and without a relation, so it serves
        // the cancel-mark and enable tests.
        MemoryStore.load("{\"gl_voucher\": ["
                + "{\"id\": 1, \"billno\": \"V001\", \"billstatus\": \"C\", \"errorstatus\": \"0\", \"errormsg\": \"\", \"enable\": \"1\", \"synstatus\": 0},"
                + "{\"id\": 2, \"billno\": \"V002\", \"billstatus\": \"C\", \"errorstatus\": \"0\", \"errormsg\": \"\", \"enable\": \"1\", \"synstatus\": 0},"
                + "{\"id\": 3, \"billno\": \"V003\", \"billstatus\": \"C\", \"errorstatus\": \"1\", \"errormsg\": \"bad\", \"enable\": \"0\", \"synstatus\": 0}],"
                + "\"gl_vouchersynrelation\": ["
                + "{\"id\": 11, \"voucherid\": 1, \"srcvoucherid\": 101},"
                + "{\"id\": 12, \"voucherid\": 2, \"srcvoucherid\": 102}]}");
    }

    private static JSONObject call(String path, String body) {
        return JSON.parseObject(ApiServer.call(path, body, 1L));
    }

    /**
     * Reads all fields of one voucher straight from the store, giving null once it has been
     * deleted.
     */
    private static DynamicObject voucher(long id) {
        return QueryServiceHelper.queryOne("gl_voucher", "*", new QFilter("id", "=", id).toArray());
    }

    private static void assertSuccess(JSONObject reply) {
        // The whole reply becomes the failure message, so a failed call shows its reasons.
        assertTrue(reply.getBooleanValue("status"), reply.toJSONString());
        assertEquals("0", reply.getString("errorCode"));
    }

    private static void assertFail(JSONObject reply) {
        // Failures of these APIs are expected as status false with code 304, both for missing
        // vouchers and for a failed batch delete.
        assertFalse(reply.getBooleanValue("status"));
        assertEquals("304", reply.getString("errorCode"));
    }

    @Test
    void synStatusWritesEachStatus() {
        assertSuccess(call("/gl/voucher/synStatus", "{\"vchIdToSynStatusMap\": {\"1\": 5, \"2\": 3}}"));
        assertEquals(5L, voucher(1).getLong("synstatus"));
        assertEquals(3L, voucher(2).getLong("synstatus"));
        // Only listed vouchers change; voucher 3 keeps its starting 0.
        assertEquals(0L, voucher(3).getLong("synstatus"));
    }

    @Test
    void updateVchNumberSetsBillNo() {
        assertSuccess(call("/gl/updateVchNumber", "{\"id2NumMap\": {\"1\": \"N001\"}}"));
        assertEquals("N001", voucher(1).getString("billno"));
        // Voucher 2 keeps V002, so only the mapped id is renumbered.
        assertEquals("V002", voucher(2).getString("billno"));
    }

    @Test
    void updateVchNumberFailsForMissingVoucher() {
        // A single missing id fails the call instead of being skipped.
        assertFail(call("/gl/updateVchNumber", "{\"id2NumMap\": {\"99\": \"N099\"}}"));
    }

    @Test
    void updateVoucherFieldSetsFields() {
        // Each inner map names fields and their new values, and every listed field is written.
        assertSuccess(call("/gl/updateVoucherField",
                "{\"id2NumMap\": {\"2\": {\"billno\": \"F002\", \"billstatus\": \"D\"}}}"));
        assertEquals("F002", voucher(2).getString("billno"));
        assertEquals("D", voucher(2).getString("billstatus"));
    }

    @Test
    void updateVoucherFieldFailsForMissingVoucher() {
        assertFail(call("/gl/updateVoucherField", "{\"id2NumMap\": {\"99\": {\"billno\": \"F099\"}}}"));
    }

    @Test
    void markErrorSavesMark() {
        assertSuccess(call("/gl/voucher/markError", "{\"markErrorMap\": {\"2\": \"wrong account\"}}"));
        // Marking sets errorstatus to "1" and stores the given text as errormsg.
        assertEquals("1", voucher(2).getString("errorstatus"));
        assertEquals("wrong account", voucher(2).getString("errormsg"));
    }

    @Test
    void cancelMarkErrorClearsMark() {
        assertSuccess(call("/gl/voucher/cancelMarkError", "{\"voucherIds\": [3]}"));
        // Cancelling resets errorstatus to "0" and errormsg to an empty string.
        assertEquals("0", voucher(3).getString("errorstatus"));
        assertEquals("", voucher(3).getString("errormsg"));
    }

    @Test
    void disableVoidsVoucher() {
        assertSuccess(call("/gl/voucher/disable", "{\"voucherIds\": [1]}"));
        assertEquals("0", voucher(1).getString("enable"));
    }

    @Test
    void enableMakesVoucherEffective() {
        assertSuccess(call("/gl/voucher/enable", "{\"voucherIds\": [3]}"));
        assertEquals("1", voucher(3).getString("enable"));
    }

    @Test
    void operationsFailForMissingVoucher() {
        // All three id-list operations answer a missing id with 304 and a message naming that id.
        for (String path : new String[]{"/gl/voucher/cancelMarkError", "/gl/voucher/disable", "/gl/voucher/enable"}) {
            JSONObject reply = call(path, "{\"voucherIds\": [99]}");
            assertFail(reply);
            assertTrue(reply.getString("message").contains("数据99不存在或已被删除。"), path);
        }
    }

    @Test
    void getVoucherRelationListsRelations() {
        JSONObject reply = call("/gl/getVoucherRelation", "{\"voucherIds\": [1, 2, 3]}");
        assertSuccess(reply);
        // The data maps voucher id to its relation. Voucher 3 has none, so 3 ids give 2 entries,
        // and entry 1 holds relation row 11 and source voucher 101.
        Map<Long, JSONObject> relations = JSON.parseObject(reply.getString("data"), new TypeReference<Map<Long, JSONObject>>() {
        });
        assertEquals(2, relations.size());
        JSONObject first = relations.get(1L);
        assertEquals(11L, first.getLongValue("id"));
        assertEquals(101L, first.getLongValue("srcVoucherId"));
    }

    @Test
    void deleteRemovesVoucherAndItsRelation() {
        assertSuccess(call("/gl/voucher/delete", "{\"voucherIds\": [1]}"));
        assertNull(voucher(1));
        // Deleting voucher 1 removes its relation row too: the lookup answers an empty map and
        // only relation 12 is left.
        assertEquals("{}", call("/gl/getVoucherRelation", "{\"voucherIds\": [1]}").getString("data"));
        assertEquals(1, QueryServiceHelper.query("gl_vouchersynrelation", "id", null).size());
    }

    @Test
    void deleteFailureAnswersMessagesById() {
        JSONObject reply = call("/gl/voucher/delete", "{\"voucherIds\": [98, 99]}");
        assertFail(reply);
        Map<Long, String> messages = JSON.parseObject(reply.getString("data"), new TypeReference<Map<Long, String>>() {
        });
        assertEquals(2, messages.size());
        // Each missing id gets its own message keyed by id, and no voucher is deleted, so all 3
        // remain.
        assertEquals("数据98不存在或已被删除。", messages.get(98L));
        assertEquals("数据99不存在或已被删除。", messages.get(99L));
        assertEquals(3, QueryServiceHelper.query("gl_voucher", "id", null).size());
    }

    @Test
    void emptyInputAnswersSuccessWithoutChanges() {
        // Snapshots the values of every voucher as JSON, so any field change made by the empty
        // calls shows up in the final comparison.
        String before = JSON.toJSONString(QueryServiceHelper.query("gl_voucher", "*", null).stream().map(DynamicObject::getValues).toArray());
        String[][] calls = {
                {"/gl/voucher/synStatus", "{\"vchIdToSynStatusMap\": {}}"},
                {"/gl/updateVchNumber", "{\"id2NumMap\": {}}"},
                {"/gl/updateVoucherField", "{\"id2NumMap\": {}}"},
                {"/gl/voucher/markError", "{\"markErrorMap\": {}}"},
                {"/gl/voucher/cancelMarkError", "{\"voucherIds\": []}"},
                {"/gl/voucher/disable", "{\"voucherIds\": []}"},
                {"/gl/voucher/enable", "{\"voucherIds\": []}"},
                {"/gl/voucher/delete", "{\"voucherIds\": []}"},
                {"/gl/getVoucherRelation", "{\"voucherIds\": []}"}};
        for (String[] c : calls) {
            // Each of the nine paths answers success to an empty map or id list.
            assertSuccess(call(c[0], c[1]));
        }
        assertEquals(before, JSON.toJSONString(QueryServiceHelper.query("gl_voucher", "*", null).stream().map(DynamicObject::getValues).toArray()));
        // Both relation rows remain, so neither the empty delete nor the empty lookup removes a
        // relation.
        assertEquals(2, QueryServiceHelper.query("gl_vouchersynrelation", "id", null).size());
    }
}
