/*
 * Tests drive the main screen to its mine tab and through the screens its rows open, asserting on
 * visible texts, on the intents that taps start and, for the profile and feedback, on what the
 * server returns afterwards through MineKit.api. The helpers below open the tab, tap rows and read
 * the project list, whose adapter holds a pull-to-refresh header at position 0 and a footer at the
 * last position. Each test logs in, or not, before it opens the tab, because its assertions depend
 * on that user. Two tests seed a server of their own with 25 rows to exercise paging, and stop it
 * in a finally block so that it is stopped even when an assertion fails.
 */
package com.garnovo.yqp.modules.mine;

import static com.garnovo.yqp.modules.mine.MineKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.model.FeedBackModel;
import com.garnovo.yqp.model.HelpModel;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.loading.LoadingAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.garnovo.yqp.server.FakeServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The mine tab and the screens it opens, but certification (CertificationTest). */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {

    /**
     * Starts the main screen with no extras and lets its first loading settle before tapping the
     * mine indicator. Callers that need a user must log in before calling this.
     */
    private static MainActivity mineTab() {
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        return main;
    }

    /** Taps a row: the short name of the screen it asks for. */
    private static String opens(View row) {
        AppDriver.click(row);
        // The regex keeps only what follows the last dot, so ".modules.login.LoginAc" becomes
        // "LoginAc".
        return AppDriver.nextIntent().getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Taps a row of the mine tab and waits for the screen's first answer. */
    private static <T extends Activity> T open(MainActivity main, int row) {
        AppDriver.click(main.findViewById(row));
        // T is inferred from the caller's variable, so the row must open a screen of that type or
        // the assignment fails with a ClassCastException.
        T ac = AppDriver.next();
        AppDriver.settle(ac);
        return ac;
    }

    private static TextView badge(MainActivity main) {
        // The unread count is the second child of the record row's parent, next to the row itself.
        return (TextView) ((ViewGroup) main.findViewById(R.id.ll_record).getParent()).getChildAt(1);
    }

    private static ListView list(Activity ac) {
        return (ListView) ac.findViewById(R.id.lv_project);
    }

    private static List<String> names(Activity ac) {
        List<String> names = new ArrayList<>();
        for (Object item : MineKit.items(list(ac))) {
            // The cast holds only for the project lists of the launch, join and favourites
            // screens.
            names.add(((ProjectModel.ListEntity) item).getProject_name());
        }
        return names;
    }

    /** Taps the named project's row: the screen that opens and the id it gets. */
    private static String tap(Activity ac, String name) {
        // Adapter position 0 is the header, so the row sits one place after its index in names: a
        // project third in names is at position 3.
        View row = list(ac).getAdapter().getView(1 + names(ac).indexOf(name), null, list(ac));
        AppDriver.click(row.findViewById(R.id.rl_item_content));
        Intent intent = AppDriver.nextIntent();
        // Gives, for example, "ProjectDetailAc 1": the short class name and the id extra.
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + intent.getStringExtra("id");
    }

    private static TextView footer(Activity ac) {
        ListView lv = list(ac);
        // The last adapter position is the footer, and its first child carries the "查看更多" text.
        return (TextView) ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
    }

    @Test
    public void loggedOutRowsAskForLogin() {
        // With nobody logged in, every personal row leads to the login screen, while help, about
        // and version open without a login.
        MainActivity main = mineTab();
        assertEquals("请登录", text(main, R.id.tv_mobile));
        assertEquals("", text(main, R.id.tv_logout));
        for (int row : new int[]{R.id.tv_my_launch, R.id.tv_my_fav, R.id.tv_my_join, R.id.ll_update, R.id.iv_avatar,
                R.id.ll_apply, R.id.ll_record}) {
            assertEquals("LoginAc", opens(main.findViewById(row)));
        }
        assertEquals("HelpAc", opens(main.findViewById(R.id.ll_help)));
        assertEquals("AboutUsAc", opens(main.findViewById(R.id.ll_aboutus)));
        assertEquals("当前版本:  1.0.0", text(open(main, R.id.ll_verson), R.id.tv_version));
    }

    @Test
    public void loggedInShowsTheUserAndUnreadCountThenLogsOut() {
        AppDriver.login("13940000001");
        MainActivity main = mineTab();
        assertEquals("用户0001", text(main, R.id.tv_mobile));
        assertEquals(View.GONE, badge(main).getVisibility());
        // a chat message from another user arrives for project 1 (what the chat receiver stores)
        UnReadDbManager.getInstance().saveMsg(new MsgUnreadRecord("13940000001", "13800000001", 1, 3, 1));
        // Gives the tab a turn to react to the stored record before the badge is read.
        AppDriver.waitFor(() -> true);
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        assertEquals("3", badge(main).getText().toString());
        // A second record with 97 turns the badge to "**" instead of a figure.
        UnReadDbManager.getInstance().saveMsg(new MsgUnreadRecord("13940000001", "13800000001", 1, 97, 1));
        AppDriver.waitFor(() -> true);
        assertEquals("**", badge(main).getText().toString());
        assertEquals("RecordAc", opens(main.findViewById(R.id.ll_record)));

        AppDriver.click(main.findViewById(R.id.tv_logout));
        // Logging out updates the tab asynchronously, so this waits for the logged-out text before
        // checking the badge.
        assertTrue(AppDriver.waitFor(() -> "请登录".equals(text(main, R.id.tv_mobile))));
        assertEquals(View.GONE, badge(main).getVisibility());
        assertEquals("LoginAc", opens(main.findViewById(R.id.tv_my_fav)));
    }

    @Test
    public void newAccountSeesTheFavouritesHint() {
        // A fresh account with no favourites gets the empty hint with the list hidden, and the
        // hint's button leads to launching a project.
        AppDriver.login("13940000002");
        Activity fav = open(mineTab(), R.id.tv_my_fav);
        View screen = fav.getWindow().getDecorView();
        assertNotNull(AppDriver.findText(screen, "您还没有收藏项目"));
        assertFalse(list(fav).isShown());
        assertEquals("LaunchProjectAc", opens(AppDriver.findText(screen, "发起项目")));
    }

    @Test
    public void launchesAndJoinsOpenTheirProjects() {
        AppDriver.login("13800000001");
        Activity launch = open(mineTab(), R.id.tv_my_launch);
        // status 10: going (8) and ended (2); not refused (1) or scheduled (4)
        assertTrue(names(launch).toString(), names(launch).contains("手机外壳注塑模具合开"));
        assertFalse(names(launch).contains("塑料水杯模具") || names(launch).contains("汽车卡扣精密模具"));
        // Tapping a row opens the project's detail with the project id as the "id" extra.
        assertEquals("ProjectDetailAc 1", tap(launch, "手机外壳注塑模具合开"));

        // mineTab starts a new main screen, so the join list is loaded from scratch.
        Activity join = open(mineTab(), R.id.tv_my_join);
        assertTrue(names(join).toString(), names(join).contains("H13 模具钢板集中采购"));
        assertFalse(names(join).contains("手机外壳注塑模具合开"));
        assertEquals("ProjectDetailAc 4", tap(join, "注塑机螺杆集中采购"));
    }

    @Test
    public void favouritesBeyondTwentyLoadMoreAndRefresh() throws Exception {
        // a server of its own, whose one user favours 25 projects
        StringBuilder projects = new StringBuilder();
        // Builds 25 projects with ids 1 to 25, all status 8 and each favoured by uid 1; every
        // entry but the first is preceded by a comma, which keeps the JSON array valid.
        for (int i = 1; i <= 25; i++) {
            projects.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"owner\":1,\"status\":8,\"project_name\":\"项目")
                    .append(i).append("\",\"financing\":1000,\"total_day\":10,\"favs\":[1]}");
        }
        // The seeded server has one user and no help rows, and MineKit.server points the app's
        // base URL at it.
        FakeServer server = MineKit.server("{\"uid\":1,\"mobile\":\"13940000003\"}", projects.toString(), "");
        try {
            // Logs in through the login screen itself: asks for an SMS code, reads the code the
            // seeded server issued, ticks the agreement and confirms, then waits for the screen to
            // finish.
            AppDriver.phone();
            LoginAc login = AppDriver.start(LoginAc.class, null);
            ((EditText) login.findViewById(R.id.et_login_mobile)).setText("13940000003");
            AppDriver.click(login.findViewById(R.id.tv_sms_code));
            AppDriver.settle(login);
            ((EditText) login.findViewById(R.id.et_login_sms_code)).setText(server.lastAuthCode("13940000003"));
            ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
            AppDriver.click(login.findViewById(R.id.btn_confrm));
            assertTrue(AppDriver.waitFor(login::isFinishing));

            Activity fav = open(mineTab(), R.id.tv_my_fav);
            // The first page holds 20 favourites, newest first, so 25 projects give 项目25 down to
            // 项目6.
            assertEquals(20, names(fav).size());
            assertEquals("项目25", names(fav).get(0));
            assertEquals("查看更多", footer(fav).getText().toString());
            // "查看更多" loads the last five, 项目5 to 项目1, after which the footer hides because nothing
            // is left.
            AppDriver.click(footer(fav));
            AppDriver.settle(fav);
            assertEquals(25, names(fav).size());
            assertEquals("项目1", names(fav).get(24));
            assertEquals(View.GONE, footer(fav).getVisibility());

            // Pulling shows the refreshing text while the request is pending; once it settles, the
            // list falls back to the first page of 20 and the footer returns.
            MineKit.pull(list(fav));
            assertTrue(MineKit.header(list(fav)).contains("正在刷新..."));
            AppDriver.settle(fav);
            assertFalse(MineKit.header(list(fav)).contains("正在刷新..."));
            assertEquals(20, names(fav).size());
            assertEquals(View.VISIBLE, footer(fav).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void profileChangesReachTheServerAndTheTab() throws Exception {
        // A number whose profile is still empty, so the area field starts on its hint.
        AppDriver.login("13940000021");
        MainActivity main = mineTab();
        UpdateUserAc uu = open(main, R.id.ll_update);
        assertEquals("13940000021", text(uu, R.id.tv_num));
        assertEquals("", text(uu, R.id.tv_location)); // a new user's area shows the hint
        // Picks a 72 by 72 gallery picture as the avatar, which the screen uploads at once.
        MineKit.pick(uu, R.id.ll_avatar, false, 72, 72);
        assertTrue(AppDriver.waitFor(() -> "图片上传成功".equals(AppDriver.toast())));
        assertEquals(72, ((BitmapDrawable) ((ImageView) uu.findViewById(R.id.iv_avatar)).getDrawable()).getBitmap().getWidth());
        MineKit.location(uu);
        ((EditText) uu.findViewById(R.id.et_name)).setText("小周");
        // The women radio button is stored on the server as gender 2, as the assertion below
        // shows.
        AppDriver.click(uu.findViewById(R.id.rb_women));
        ((EditText) uu.findViewById(R.id.et_detailed_address)).setText("南山区科技园 1 号");
        submit(main, uu);
        // Reads the user back from the server with the logged-in session to prove the edits
        // arrived, not only that the screen shows them.
        JsonObject user = MineKit.api("user_info", "mobile", "13940000021");
        assertEquals("小周 2 广东省 深圳市 南山区科技园 1 号", user.get("username").getAsString() + " " + user.get("gender")
                + " " + user.get("province").getAsString() + " " + user.get("city").getAsString() + " " + user.get("address").getAsString());
        // The served avatar keeps the picked picture's 72 by 72 size.
        assertEquals("72x72", MineKit.sizes(user, "avatar"));
        assertEquals("小周", text(main, R.id.tv_mobile));
        // The tab loads the avatar from the network, so this waits until the image view holds a
        // rounded drawable.
        assertTrue(AppDriver.waitFor(() -> MineKit.shown(main, R.id.iv_avatar)));

        // again, changing only the name: the stored gender stays
        uu = open(main, R.id.ll_update);
        // Reopening the screen preselects the stored gender, so submitting only a new name keeps
        // gender 2.
        assertTrue(((RadioButton) uu.findViewById(R.id.rb_women)).isChecked());
        ((EditText) uu.findViewById(R.id.et_name)).setText("小周周");
        submit(main, uu);
        user = MineKit.api("user_info", "mobile", "13940000021");
        assertEquals("小周周 2", user.get("username").getAsString() + " " + user.get("gender"));

        // logged out, the tab no longer shows the user's avatar
        AppDriver.click(main.findViewById(R.id.tv_logout));
        assertTrue(AppDriver.waitFor(() -> "请登录".equals(text(main, R.id.tv_mobile))));
        // After logout the avatar view no longer holds the network-loaded rounded drawable.
        assertFalse(MineKit.shown(main, R.id.iv_avatar));
    }

    /**
     * Taps submit, waits for the edit screen to finish and checks the success toast.
     */
    private static void submit(MainActivity main, UpdateUserAc uu) {
        AppDriver.click(uu.findViewById(R.id.tv_submit));
        assertTrue(AppDriver.waitFor(uu::isFinishing));
        assertEquals("资料更新成功!", AppDriver.toast());
        // Hands the finished screen's result to main under 10024 before the tab is checked.
        AppDriver.returnResult(uu, main, 10024);
    }

    @Test
    public void helpRowsOpenTheirPagesAndRefreshEnds() {
        // The help list needs no login; its row count is kept to compare after the refresh.
        HelpAc help = open(mineTab(), R.id.ll_help);
        ListView list = (ListView) help.findViewById(R.id.lv_help);
        int rows = MineKit.items(list).size();
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("如何进行个人或企业认证？", ((TextView) row.findViewById(R.id.tv_help)).getText().toString());
        AppDriver.click(row.findViewById(R.id.ll_avatar));
        Intent web = AppDriver.nextIntent();
        assertEquals(".modules.web.WebViewAc /page/help_certify", web.getComponent().getShortClassName() + " "
                + web.getStringExtra("url").replaceFirst("^http://[^/]*", ""));

        MineKit.pull(list);
        assertTrue(MineKit.header(list).contains("正在刷新..."));
        AppDriver.settle(help);
        assertFalse(MineKit.header(list).contains("正在刷新..."));
        // A refresh reloads the same rows, so their count is unchanged.
        assertEquals(rows, MineKit.items(list).size());
    }

    @Test
    public void helpBeyondTwentyLoadsMore() throws Exception {
        StringBuilder help = new StringBuilder();
        // 25 help rows titled 问题1 to 问题25, all pointing at the same page.
        for (int i = 1; i <= 25; i++) {
            help.append(i > 1 ? "," : "").append("{\"title\":\"问题").append(i).append("\",\"url\":\"/page/q\"}");
        }
        // A server with no users or projects; the help screen is opened without logging in.
        FakeServer server = MineKit.server("", "", help.toString());
        try {
            HelpAc ac = AppDriver.start(HelpAc.class, null);
            AppDriver.settle(ac);
            ListView list = (ListView) ac.findViewById(R.id.lv_help);
            assertEquals(20, MineKit.items(list).size());
            // The footer is the adapter's last position, and its first child is tapped to load the
            // remaining five.
            AppDriver.click(((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0));
            AppDriver.settle(ac);
            List<HelpModel.ListEntity> rows = MineKit.items(list);
            assertEquals(25, rows.size());
            // Unlike the favourites, help rows keep ascending order, so the last loaded row is
            // 问题25.
            assertEquals("问题1 问题25", rows.get(0).getTitle() + " " + rows.get(24).getTitle());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aboutOffersTheCallAndPagesAndFeedbackIsSent() throws Exception {
        AppDriver.login("13940000031");
        // Starts from the loading screen and idles three seconds so that it moves on to the main
        // screen, which next() then returns.
        AppDriver.start(LoadingAc.class, null);
        AppDriver.idleFor(3000);
        MainActivity main = AppDriver.next();
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        AboutUsAc about = open(main, R.id.ll_aboutus);
        assertEquals("400-800-1234", text(about, R.id.tv_num));
        AppDriver.click(about.findViewById(R.id.tv_num));
        // Tapping the number opens a dialog listing the hotline first and the second number at
        // position 1.
        ListView numbers = ((AlertDialog) AppDriver.dialog()).getListView();
        assertEquals("0755-8888-6666", numbers.getAdapter().getItem(1));
        // Choosing the first entry starts a call to the hotline shown on the screen.
        numbers.performItemClick(null, 0, 0);
        Intent call = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_CALL + " tel:400-800-1234", call.getAction() + " " + call.getDataString());
        AppDriver.click(about.findViewById(R.id.iv_logo));
        assertTrue(AppDriver.nextIntent().getStringExtra("url").endsWith("/page/about"));

        AppDriver.click(about.findViewById(R.id.ll_feedback));
        FeedBackActivity feedback = AppDriver.next();
        AppDriver.settle(feedback);
        ListView list = (ListView) feedback.findViewById(R.id.lv_feedBack);
        // A new account has sent no feedback, so the list starts empty.
        assertEquals(0, MineKit.items(list).size());
        ((EditText) feedback.findViewById(R.id.editText)).setText("希望增加按地区筛选");
        AppDriver.click(feedback.findViewById(R.id.send));
        // The sent text appears in the list at once, before the server's answer has been settled.
        assertEquals("希望增加按地区筛选", MineKit.<FeedBackModel.ListBean>items(list).get(0).getContents());
        AppDriver.settle(feedback);
        // The opinion action returns the user's feedback with the newest text first in its list.
        assertEquals("希望增加按地区筛选", MineKit.api("opinion").getAsJsonArray("list").get(0).getAsJsonObject().get("contents").getAsString());
    }
}
