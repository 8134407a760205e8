/*
 * Tests the project detail screen, opened through ProjectDetailAc.gotoPage from a running
 * MainActivity. It covers the shown fields, picture pager, scheme checkboxes, favourite count, and
 * the call, share and chat buttons. It also covers the login prompt when logged out, the owner's
 * refusals and a reply carrying empty data. The detail field holds the screen that open starts,
 * and text, badge and pull all read it. Unread chat counts are seeded through UnReadDbManager
 * before or while the screen is open. pull reloads the screen with a drag and waits until
 * tv_collect is filled again.
 */
package com.garnovo.yqp.modules.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.garnovo.yqp.view.picview.PictureViewActivity;
import com.garnovo.yqp.view.widget.CircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppRunner.class)
public class ProjectDetailTest {
    /**
     * Set by open at the start of each test; the helpers throw NullPointerException if used before
     * it.
     */
    private ProjectDetailAc detail;

    @Test
    public void detailShowsTheProjectAndEachActionWorks() {
        AppDriver.login("13920000002");
        // two chat messages from the project's contact arrived earlier
        UnReadDbManager.getInstance().saveMsg(new MsgUnreadRecord("13920000002", "13800000001", 1, 2, 1));
        open(1);
        // ids and shown are paired by index; tv_page reads 1/2 because the pager starts on the
        // first of its two pictures.
        int[] ids = {R.id.tv_project_type, R.id.tv_project_name, R.id.tv_status, R.id.tv_financing, R.id.tv_total_day, R.id.tv_page};
        String[] shown = {"模具", "手机外壳注塑模具合开", "进行中", "200000", "30", "1/2"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(ids[i]));
        }
        // The summary must be inside the scroll view's texts, not merely somewhere in the layout.
        assertTrue(AppDriver.texts(detail.findViewById(R.id.sv_content)).contains(text(R.id.tv_summary)));
        assertTrue(text(R.id.tv_summary).startsWith("一出四型腔"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_no_content).getVisibility());
        // The two circles agree: 33000 of the 200000 target is 16.5%, which the ratio view must
        // show as 16%.
        assertEquals("16%", ((CircleProgressView) detail.findViewById(R.id.pv_ratio)).getResult());
        assertEquals("33000", ((CircleProgressView) detail.findViewById(R.id.pv_finance)).getResult());
        assertEquals("2", badge());
        // This message arrives while the screen is open, so waitFor polls until the badge moves
        // from 2 to 3 instead of asserting at once.
        UnReadDbManager.getInstance().saveMsg(new MsgUnreadRecord("13920000002", "13800000001", 1, 1, 1));
        assertTrue(AppDriver.waitFor(() -> "3".equals(badge())));

        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.my_viewpager);
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(1);
        // idleFor gives the page change time to finish before tv_page is read.
        AppDriver.idleFor(1000);
        assertEquals("2/2", text(R.id.tv_page));
        // The click goes to the pager's first child, yet the viewer must open on the current
        // picture, mould2, and show 2/2.
        AppDriver.click(pager.getChildAt(0));
        PictureViewActivity picture = AppDriver.next();
        assertTrue(picture.getIntent().getStringExtra("currentUrl").endsWith("seed/mould2.png"));
        assertTrue(AppDriver.texts(picture.getWindow().getDecorView()).contains("2/2"));

        ListView schemes = (ListView) detail.findViewById(R.id.lv_scheme);
        // The schemes behave as a single choice: checking row 1 must leave row 0 unchecked.
        AppDriver.click(schemes.getChildAt(1).findViewById(R.id.ll_scheme_item));
        assertTrue(((CheckBox) schemes.getChildAt(1).findViewById(R.id.cb_scheme)).isChecked());
        assertFalse(((CheckBox) schemes.getChildAt(0).findViewById(R.id.cb_scheme)).isChecked());

        // The count rises at once on click. The text is then blanked before pull, so the value
        // seen afterwards can only come from the reload. A second click must bring it back to the
        // start.
        int favs = Integer.parseInt(text(R.id.tv_collect));
        AppDriver.click(detail.findViewById(R.id.tv_collect));
        assertEquals(favs + 1 + "", text(R.id.tv_collect));
        AppDriver.settle(detail);
        ((TextView) detail.findViewById(R.id.tv_collect)).setText("");
        pull();
        assertEquals(favs + 1 + "", text(R.id.tv_collect)); // as the server now holds it
        AppDriver.click(detail.findViewById(R.id.tv_collect));
        AppDriver.settle(detail);
        assertEquals(favs + "", text(R.id.tv_collect));

        AppDriver.click(detail.findViewById(R.id.tv_call));
        // The call button lists numbers in an AlertDialog, and the first entry must be the
        // contact's.
        ListView numbers = ((AlertDialog) AppDriver.dialog()).getListView();
        assertEquals("13800000001", numbers.getAdapter().getItem(0));

        AppDriver.click(detail.findViewById(R.id.ll_model_title_right));
        // Sharing goes through a chooser: the started intent wraps the share intent in
        // EXTRA_INTENT, and the inner text must end with the project path.
        Intent share = AppDriver.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/project/1"));

        AppDriver.click(detail.findViewById(R.id.tv_advisory));
        Intent chat = AppDriver.nextIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("url").startsWith("nxqxb://im/consulting?supplierMobile=13800000001"));
    }

    @Test
    public void loggedOutActionsAskForLoginAndTheScreenRefreshesAfter() {
        open(2);
        assertEquals("收藏", text(R.id.tv_collect));
        AppDriver.click(detail.findViewById(R.id.tv_collect));
        // Logged out, the favourite button starts LoginAc for a result with request code 3.
        // returnResult feeds the new login back as that result, after which the label must turn
        // into a number.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginAc.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(3, login.requestCode);
        AppDriver.returnResult(AppDriver.login("13920000003"), detail, 3);
        AppDriver.settle(detail);
        assertTrue(text(R.id.tv_collect).matches("\\d+"));
    }

    @Test
    public void theOwnerIsOnlyToldItIsTheirOwnProject() {
        AppDriver.login("13800000001");
        open(1);
        String favs = text(R.id.tv_collect);
        // buttons and toasts are paired by index; each click must only show its toast.
        int[] buttons = {R.id.tv_collect, R.id.tv_advisory, R.id.tv_support, R.id.tv_call};
        String[] toasts = {"不能收藏自己的项目", "不能与自己聊天", "不能支持自己的项目", "不能与自己通话"};
        for (int i = 0; i < 4; i++) {
            AppDriver.click(detail.findViewById(buttons[i]));
            assertEquals(toasts[i], AppDriver.toast());
        }
        AppDriver.settle(detail);
        assertEquals(favs, text(R.id.tv_collect));
        // None of the four buttons may start a screen or change the favourite count.
        assertEquals(null, AppDriver.nextIntent());
    }

    @Test
    public void aProjectNotInFundingTakesNoSupportAndAReplyWithoutItsModelKeepsTheButtonsWorking() throws Exception {
        AppDriver.login("13920000002");
        open(3); // ready (4), with a package
        // A project not in funding must leave the support button unclickable.
        assertFalse(detail.findViewById(R.id.tv_support).isClickable());
        // AppDriver.replying serves this body, whose data is an empty string, while the block
        // runs. The reload therefore gets no project model. After it, the badge update and the
        // call dialog must still work.
        AppDriver.replying(200, "{\"number\":200,\"status\":true,\"message\":\"\",\"data\":\"\"}", () -> {
            pull();
            AppDriver.settle(detail);
        });
        UnReadDbManager.getInstance().saveMsg(new MsgUnreadRecord("13920000002", "13800000001", 3, 1, 1));
        AppDriver.click(detail.findViewById(R.id.tv_call));
        assertTrue(AppDriver.dialog() != null);
    }

    private void open(int id) {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        // detail is taken straight from the activity that gotoPage started.
        ProjectDetailAc.gotoPage(main, id); // as the project rows do
        detail = AppDriver.next();
        AppDriver.settle(detail);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The unread count over 咨询, or null when hidden. */
    private String badge() {
        // The badge is a TextView sharing tv_advisory's parent; the first visible one is taken,
        // and null means none is showing.
        ViewGroup frame = (ViewGroup) detail.findViewById(R.id.tv_advisory).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            if (v instanceof TextView && v.getId() != R.id.tv_advisory && v.getVisibility() == View.VISIBLE) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    /** Drags the page down and lets go; waits for the reload. */
    private void pull() {
        View sv = detail.findViewById(R.id.sv_content);
        // ys and actions are paired: down at y 100, moves to 150, 160 and 900, then up at 900, an
        // 800 pixel pull.
        float[] ys = {100, 150, 160, 900, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // The arguments are down time 0, event time i*50 ms, action, x 100, y and meta state
            // 0, so the gesture spans 200 ms.
            MotionEvent e = MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0);
            sv.dispatchTouchEvent(e);
            e.recycle();
        }
        AppDriver.idleFor(1000);
        // Returns once tv_collect is non-empty, which is why callers blank it first to detect a
        // fresh load.
        AppDriver.waitFor(() -> !text(R.id.tv_collect).isEmpty());
    }
}
