/*
 * Checks how QXBSchemeMsgHandle treats links opened from a project detail screen, and checks that
 * screen's share button. openDetail starts ProjectDetailAc for project 4 and reads its loaded
 * projectDetailModel by reflection. The handler is built on that same activity, so openDetail must
 * run first. Chat links open ChatActivity with a Supplier made from the link, or LoginAc when
 * nobody is logged in. An http link to the app's host opens WebViewAc, and other links go out as
 * ACTION_VIEW.
 */
package com.garnovo.yqp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.model.Supplier;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
public class LinkShareTest {
    /**
     * Set by openDetail; the handler and the share button both use this activity.
     */
    private ProjectDetailAc detail;

    @Test
    public void aChatLinkOpensTheChatAboutItsProject() {
        AppDriver.login("13910000031");
        String im = openDetail().getIm();
        // a contact with no picture: the link's avatar value is empty
        new QXBSchemeMsgHandle(detail).handleOpenUrl(im.replaceFirst("avatar=[^&]*", "avatar="));
        ChatActivity chat = AppDriver.next();
        // The Supplier is read back from the chat intent. The empty avatar stays empty, uid
        // arrives as the int 2 and the project id as the string "4".
        Supplier supplier = (Supplier) chat.getIntent().getSerializableExtra("supplier");
        assertEquals("", supplier.avatar);
        assertEquals("13800000002", supplier.mobile);
        assertEquals(2, supplier.uid);
        assertEquals("4", supplier.project_id);
        assertEquals("李经理", ((TextView) chat.findViewById(R.id.tv_model_title_title)).getText().toString());
        AppDriver.click(chat.findViewById(R.id.chat_input_switch));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请问还能参与吗");
        // the message carries the project's id (parsed from the Supplier) and is listed
        AppDriver.click(chat.findViewById(R.id.tv_submit));
        AppDriver.waitFor(() -> true);
        // The sent text must appear among the chat list's texts.
        assertTrue(AppDriver.texts(chat.findViewById(R.id.chat_listview)).contains("请问还能参与吗"));
    }

    @Test
    public void aChatLinkRefusesOneselfAndAsksForLoginFirst() {
        String im = openDetail().getIm();
        new QXBSchemeMsgHandle(detail).handleOpenUrl(im);
        // Without a login the link starts LoginAc. Logged in as the link's own supplier number, it
        // toasts a refusal and starts nothing.
        assertEquals(LoginAc.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        AppDriver.login("13800000002");
        new QXBSchemeMsgHandle(detail).handleOpenUrl(im);
        assertEquals("不能与自己聊天", AppDriver.toast());
        assertNull(AppDriver.nextIntent());
    }

    @Test
    public void httpLinksToTheAppsHostsStayInTheAppOthersGoToTheBrowser() {
        openDetail();
        QXBSchemeMsgHandle handle = new QXBSchemeMsgHandle(detail);
        // The host matches despite its mixed case, so this http link stays in the app. The https
        // link to the same host and the foreign host both go to ACTION_VIEW with the url
        // unchanged.
        handle.handleOpenUrl("http://Web.Company.Example/page/guide");
        Intent in = AppDriver.nextIntent();
        assertEquals(WebViewAc.class.getName(), in.getComponent().getClassName());
        assertEquals("http://Web.Company.Example/page/guide", in.getStringExtra("url"));
        for (String url : new String[]{"https://web.company.example/page/guide", "http://example.org/"}) {
            handle.handleOpenUrl(url);
            in = AppDriver.nextIntent();
            assertEquals(Intent.ACTION_VIEW, in.getAction());
            assertEquals(url, in.getDataString());
        }
    }

    @Test
    public void theDetailsShareButtonOpensTheShareSheetWithTheProject() {
        openDetail();
        // The title bar's right button asks for a share. OnekeyShare's show turns that into
        // Android's chooser, whose title and subject are the project name.
        AppDriver.click(detail.findViewById(R.id.ll_model_title_right));
        Intent sent = sheet("注塑机螺杆集中采购");
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("已完成的螺杆集采项目"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/project/4"));
    }

    /** The detail screen of the ended project 4 (李经理's); returns what it shows. */
    private ProjectDetailModel openDetail() {
        detail = AppDriver.start(ProjectDetailAc.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectDetailAc.class).putExtra("id", "4"));
        AppDriver.settle(detail);
        // Reads the private field by name, so renaming it breaks this helper.
        return ReflectionHelpers.getField(detail, "projectDetailModel");
    }

    /** The share sheet that was asked for: its title and the message it hands on. */
    private static Intent sheet(String title) {
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and both the chooser title and
        // the subject must equal the given title.
        Intent chooser = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(title, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        return sent;
    }
}
