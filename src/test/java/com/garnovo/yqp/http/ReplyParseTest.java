/*
 * Sends JSON envelopes (number, status, message, data) and one non-JSON body to
 * JsonPaserFactory.paserObj with a request code, then checks the typed entry it returns. The
 * request code picks the entry subclass and is kept as the entry's key. The envelope fields are
 * copied onto the entry. On success the data payload is parsed into the entry's model.
 */
package com.garnovo.yqp.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.httpUtils.JsonPaserFactory;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.model.Entry.LoginEntry;
import com.garnovo.yqp.model.Entry.ProjectEntry;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Replies shaped like the server's envelope, parsed as BaseAc/BaseFg do, read as the screens read them. */
@RunWith(AppRunner.class)
public class ReplyParseTest {

    /**
     * Builds the success envelope, number 200 and status true, around a raw JSON payload.
     */
    private static String ok(String data) {
        return "{\"number\":200,\"status\":true,\"message\":\"成功\",\"data\":" + data + "}";
    }

    @Test
    public void successesGiveTheEntryOfTheirCodeWithThePayload() {
        // REQUEST_CODE_PROJECT_LIST selects ProjectEntry, whose projectModel holds the page. The
        // data object carries the paging fields and one project row.
        BaseEntry e = JsonPaserFactory.paserObj(ok("{\"total_page\":3,\"current_page\":1,\"list\":[{\"id\":7,"
                + "\"project_type\":\"模具\",\"project_name\":\"汽车卡扣\",\"ratio\":0.1234,\"status\":8,\"fav_status\":1,"
                + "\"support\":\"5\",\"im\":\"yqp://im/consulting?supplierMobile=13800000001\",\"pics\":[\"a.jpg\",\"b.jpg\"]}]}"),
                HttpRes.REQUEST_CODE_PROJECT_LIST);
        assertTrue(e instanceof ProjectEntry);
        assertEquals(HttpRes.REQUEST_CODE_PROJECT_LIST, e.key);
        assertTrue(e.status);
        assertEquals(200, e.number);
        ProjectModel page = ((ProjectEntry) e).projectModel;
        assertEquals(3, page.getTotal_page());
        assertEquals(1, page.getCurrent_page());
        ProjectModel.ListEntity row = page.getList().get(0);
        assertEquals(7, row.getId());
        assertEquals("汽车卡扣", row.getProject_name());
        assertEquals("模具", row.getProject_type());
        // ratio is compared as a double within 1e-9, so all four decimals must survive parsing.
        assertEquals(0.1234, row.getRatio(), 1e-9);
        assertEquals(8, row.getStatus());
        assertEquals(1, row.getFav_status());
        // support arrives as the JSON string "5" and is read back as a string.
        assertEquals("5", row.getSupport());
        assertTrue(row.getIm().startsWith("yqp://im/consulting"));
        // The two-element pics array becomes a list of size 2.
        assertEquals(2, row.getPics().size());
    }

    @Test
    public void failuresKeepMessageAndNumberAndNeverGiveNull() {
        // A failed envelope still gives the entry type of its request code, here LoginEntry.
        BaseEntry e = JsonPaserFactory.paserObj(
                "{\"number\":400,\"status\":false,\"message\":\"验证码错误\",\"data\":{}}", HttpRes.REQUEST_CODE_LOGIN);
        assertTrue(e instanceof LoginEntry);
        assertFalse(e.status);
        assertEquals(400, e.number);
        assertEquals("验证码错误", e.message);

        // -1: BaseAc/BaseFg send the user to login
        e = JsonPaserFactory.paserObj("{\"number\":-1,\"status\":false,\"message\":\"登录已失效，请重新登录\",\"data\":{}}",
                HttpRes.REQUEST_CODE_FAV_PROJECT_LIST);
        // The number -1 comes through unchanged, and the key still names the request that failed.
        assertEquals(-1, e.number);
        assertFalse(e.status);
        assertEquals(HttpRes.REQUEST_CODE_FAV_PROJECT_LIST, e.key);

        // not JSON (e.g. a proxy's error page): an entry of the code, failed, not taken for success by LoginAc
        e = JsonPaserFactory.paserObj("<html>502 Bad Gateway</html>", HttpRes.REQUEST_CODE_LOGIN);
        assertNotNull(e);
        assertTrue(e instanceof LoginEntry);
        assertEquals(HttpRes.REQUEST_CODE_LOGIN, e.key);
        assertFalse(e.status);
        // Since the number is neither 200 nor -1, an unparseable body counts only as a plain
        // failure.
        assertNotEquals(200, e.number);
        assertNotEquals(-1, e.number);
    }
}
