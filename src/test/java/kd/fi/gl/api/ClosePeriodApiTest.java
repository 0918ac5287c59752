/*
 * Calls the check-close-state, close-period and anti-close-period open APIs through the API host
 * over the example data. Each test checks the replies, the current period of books 1 and 2, and
 * the stored close state. A period reads as closed only when it lies before the book's current
 * period. Batch calls answer per org code, so one org can fail while another moves.
 */
package kd.fi.gl.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class ClosePeriodApiTest extends ExampleData {

    private static final long P202401 = 120240010L;

    private static final long P202403 = 120240030L;

    @BeforeEach
    void setUp() throws IOException {
        loadExample();
    }

    private static JSONObject check(String org, String bookType, String period) {
        return call(1, "/gl/checkCloseState", String.format("{\"orgNumber\":\"%s\",\"bookTypeNumber\":\"%s\",\"curPeriodNumber\":\"%s\"}", org, bookType, period));
    }

    private static JSONObject close(long userId, String orgs, String period) {
        return call(userId, "/gl/closePeriod", "{\"orgNumList\":" + orgs + ",\"bookTypeNumber\":\"BT01\",\"closePeriodNumber\":\"" + period + "\"}");
    }

    private static JSONObject antiClose(String periods) {
        return call(1, "/gl/antiClosePeriod", "{\"orgNums\":[\"O1\",\"O2\"],\"bookTypeNumber\":\"BT01\",\"antiClosePeriodNumbers\":" + periods + "}");
    }

    @Test
    void checkCloseStateTellsPeriodsBeforeTheCurrentOneClosed() {
        set("gl_accountbook", 1, "curperiod", P202403);
        // The current period itself is still open, while the one before it reads as closed.
        assertFalse(check("O1", "BT01", "202403").getBoolean("data"));
        assertTrue(check("O1", "BT01", "202402").getBoolean("data"));
    }

    @Test
    void checkCloseStateNamesWhatItCannotFind() {
        assertEquals("找不到编码为OX的组织。", check("OX", "BT01", "202401").getString("message"));
        assertEquals("找不到编码为BX的账簿类型。", check("O1", "BX", "202401").getString("message"));
        JSONObject noPeriod = check("O1", "BT01", "209901");
        // An unknown period fails with code 304 and a message that names it.
        assertEquals("304", noPeriod.getString("errorCode"));
        assertTrue(noPeriod.getString("message").contains("209901"));
        // The reply for O3 names a tenant. After book 2 is moved to org 99, the reply for O2 names
        // local instead.
        assertTrue(check("O3", "BT01", "202401").getString("message").contains("华南租户"));
        set("gl_accountbook", 2, "org", 99L);
        assertTrue(check("O2", "BT01", "202401").getString("message").contains("名称：local"));
    }

    @Test
    void closePeriodMovesEveryBookToTheTargetAndRecordsTheCloseState() {
        JSONObject reply = close(1, "[\"O1\",\"O2\"]", "202403");

        assertTrue(reply.getBoolean("status"), reply.toJSONString());
        assertEquals(P202403, book(1).getLong("curperiod"));
        assertEquals(P202403, book(2).getLong("curperiod"));
        // Closing also writes a gl_closestate row for company 1 at the target period, with
        // closestate "1" and the closing user 1 as closeuser.
        DynamicObject state = QueryServiceHelper.queryOne("gl_closestate", "*", new QFilter("company", "=", 1L).and("period", "=", P202403).toArray());
        assertEquals("1", state.getString("closestate"));
        assertEquals("1", state.getString("closeuser"));
        assertTrue(check("O1", "BT01", "202402").getBoolean("data"));
    }

    @Test
    void closePeriodFailsOnlyTheOrgWithoutPermissionOrEndedBook() {
        set("perm_userperm", 1, "org", 1L);
        // With user-permission row 1 limited to org 1, O2 fails for lack of close permission while
        // O1 still closes; book 2 stays at 202401.
        JSONObject noPermission = close(1, "[\"O1\",\"O2\"]", "202402");
        assertEquals("500", noPermission.getString("errorCode"));
        assertTrue(noPermission.getString("message").contains("O2:组织编码：“O2”无“结账”权限。"));
        assertEquals(120240020L, book(1).getLong("curperiod"));
        assertEquals(P202401, book(2).getLong("curperiod"));

        set("perm_userperm", 1, "org", 0L);
        set("gl_accountbook", 2, "isendinit", false);
        // With book 2 not ended its init, O2 is reported as having no data under BT01, yet O1
        // still reaches 202403.
        assertTrue(close(1, "[\"O1\",\"O2\"]", "202403").getString("message").contains("O2:组织编码：“O2”在此账簿类型：“BT01”下无数据。"));
        assertEquals(P202403, book(1).getLong("curperiod"));
    }

    @Test
    void closeAndAntiCloseFailWhenTheAccountingSystemHasNoBook() {
        JSONObject antiClose = call(1, "/gl/antiClosePeriod", "{\"orgNums\":[\"O3\"],\"bookTypeNumber\":\"BT01\",\"antiClosePeriodNumbers\":[\"202401\"]}");
        // O3 has no BT01 book, so anti-close fails with a message naming the whole org list.
        assertEquals("组织编码：“[O3]”在此账簿类型：“BT01”下无数据。", antiClose.getString("message"));

        set("bd_accountbookregister", 1, "booktypefieldid", "");
        set("gl_accountbook", 1, "booktype", 2L);
        // Clearing the register's book-type field and moving book 1 to book type 2 leaves O1
        // without a BT01 book. Close therefore fails and book 1 stays at 202401.
        assertTrue(close(1, "[\"O1\"]", "202403").getString("message").contains("O1:组织编码：“O1”在此账簿类型：“BT01”下无数据。"));
        assertEquals(P202401, book(1).getLong("curperiod"));
    }

    @Test
    void closePeriodFailsWithTheOperationsMessageWhenNoNextPeriodExists() {
        set("gl_accountbook", 1, "curperiod", 120240060L);
        JSONObject reply = close(1, "[\"O1\"]", "202406");
        // With the book already in its last period, the failure is the close operation's own
        // message that no next period exists.
        assertEquals("共操作1项，成功0项，失败1项。O1:当前期间没有下一会计期间，请先维护会计期间。", reply.getString("message"));
    }

    @Test
    void closePeriodRejectsUnknownCodesBeforeAnythingRuns() {
        // An unknown org or period code fails the whole call with 304, and no book moves.
        assertEquals("304", close(1, "[\"O1\",\"OX\"]", "202403").getString("errorCode"));
        assertEquals("304", close(1, "[\"O1\"]", "209901").getString("errorCode"));
        assertEquals(P202401, book(1).getLong("curperiod"));
    }

    @Test
    void antiClosePeriodMovesBooksBackToTheEarliestPeriod() {
        close(1, "[\"O1\",\"O2\"]", "202403");

        // The periods are listed out of order, yet both books go back to the earliest one, 202401.
        assertTrue(antiClose("[\"202402\",\"202401\"]").getBoolean("status"));
        assertEquals(P202401, book(1).getLong("curperiod"));
        assertEquals(P202401, book(2).getLong("curperiod"));
    }

    @Test
    void antiClosePeriodFailsForAPeriodThatIsNotClosed() {
        set("gl_accountbook", 1, "curperiod", P202403);
        JSONObject reply = antiClose("[\"202402\"]");
        assertEquals("500", reply.getString("errorCode"));
        // O2, still at 202401, fails because the anti-close period must come before its current
        // one. Book 1 leaves 202403 all the same.
        assertTrue(reply.getString("message").contains("O2:反结账期间须早于账簿当前期间。"));
        assertEquals(120240020L, book(1).getLong("curperiod"));
    }
}
