/*
 * Calls the close-init and anti-close-init open APIs through the API host over the example data.
 * Each test checks the reply and the isendinit flag the call leaves on the account books. A batch
 * reply counts the lines operated, succeeded and failed, then gives one reason per failed org code
 * in request order.
 */
package kd.fi.gl.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CloseInitBalanceApiTest extends ExampleData {

    @BeforeEach
    void setUp() throws IOException {
        // Books 1 and 2 are reset to not ended after every load, so each test begins with both
        // open for close-init, whatever the example data holds.
        loadExample();
        set("gl_accountbook", 1, "isendinit", false);
        set("gl_accountbook", 2, "isendinit", false);
    }

    private static JSONObject closeInit(long userId, String orgs, String bookType) {
        return call(userId, "/gl/closeinit", "{\"orgNumList\":" + orgs + ",\"bookTypeNum\":\"" + bookType + "\"}");
    }

    private static JSONObject antiCloseInit(String orgs) {
        return call(1, "/gl/anticloseinit", "{\"orgNum\":" + orgs + ",\"bookTypeNum\":\"BT01\"}");
    }

    private static boolean ended(long bookId) {
        // The flag is read as text and parsed, so only "true", in any letter case, counts as
        // ended.
        return Boolean.parseBoolean(book(bookId).getString("isendinit"));
    }

    @Test
    void closeInitEndsEveryBookOnceOnly() {
        assertTrue(closeInit(1, "[\"O1\",\"O2\"]", "BT01").getBoolean("status"));
        assertTrue(ended(1) && ended(2));

        JSONObject again = closeInit(1, "[\"O1\",\"O2\"]", "BT01");
        // Closing books that have already ended fails every line with code 500 instead of
        // succeeding again.
        assertEquals("500", again.getString("errorCode"));
        assertEquals("共操作2项，成功0项，失败2项。O1:账簿已结束初始化。O2:账簿已结束初始化。", again.getString("message"));
    }

    @Test
    void antiCloseInitReversesAnEndedBook() {
        closeInit(1, "[\"O1\",\"O2\"]", "BT01");

        assertTrue(antiCloseInit("[\"O1\",\"O2\"]").getBoolean("status"));
        assertFalse(ended(1) || ended(2));
    }

    @Test
    void antiCloseInitRefusesBooksNotEndedOrClosedSince() {
        set("gl_accountbook", 1, "isendinit", true);
        set("gl_accountbook", 1, "curperiod", 120240020L);
        // Book 1 is ended but its current period has moved on, so it is refused as closed since.
        // Book 2 was never ended, and book 1 stays ended.
        assertEquals("共操作2项，成功0项，失败2项。O1:账簿已结账，请先反结账至启用期间。O2:账簿未结束初始化。",
                antiCloseInit("[\"O1\",\"O2\"]").getString("message"));
        assertTrue(ended(1));
    }

    @Test
    void eachLineFailsOnItsOwnWhileTheOthersSucceed() {
        set("perm_userperm", 2, "org", 1L);
        // With user-permission row 2 limited to org 1, only O1 passes. The other three lines, the
        // unknown OX included, fail on permission first.
        JSONObject reply = closeInit(1, "[\"O1\",\"OX\",\"O3\",\"O2\"]", "BT01");
        assertEquals("共操作4项，成功1项，失败3项。OX:无“科目余额初始化”的“结束初始化”权限，请联系管理员。"
                + "O3:无“科目余额初始化”的“结束初始化”权限，请联系管理员。O2:无“科目余额初始化”的“结束初始化”权限，请联系管理员。", reply.getString("message"));
        assertTrue(ended(1));

        set("perm_userperm", 2, "org", 0L);
        // Lifting that limit exposes the later checks: an unknown org or book type is reported as
        // empty, and an org without a book asks for book data.
        assertEquals("共操作3项，成功1项，失败2项。OX:组织或账簿类型为空。O3:请维护账簿信息。",
                closeInit(1, "[\"OX\",\"O3\",\"O2\"]", "BT01").getString("message"));
        assertEquals("共操作1项，成功0项，失败1项。O1:组织或账簿类型为空。", closeInit(1, "[\"O1\"]", "BX").getString("message"));
    }
}
