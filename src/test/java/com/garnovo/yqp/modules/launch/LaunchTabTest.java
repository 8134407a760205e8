/*
 * Tests the main screen's 发起 tab: the logged-out view, login, and the ViewPager of project lists
 * by status, its swipe indicator, error replies and paging. The pages used are 0 going, 1 waiting,
 * 2 audit, 3 ended and 4 refused, each read through LaunchKit.list(main, index). launchTab, tap
 * and names are also used by LaunchProjectTest and SchemeModifyTest in this package. Server copies
 * made for paging are removed in finally blocks.
 */
package com.garnovo.yqp.modules.launch;

import static com.garnovo.yqp.modules.launch.LaunchKit.footer;
import static com.garnovo.yqp.modules.launch.LaunchKit.list;
import static com.garnovo.yqp.modules.launch.LaunchKit.row;
import static com.garnovo.yqp.modules.launch.LaunchKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.modules.mine.CertificationAc;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class LaunchTabTest {

    /** Opens the app's main screen and its 发起 tab. */
    static MainActivity launchTab() {
        // Starts MainActivity with no extras and lets it settle before the tab is opened.
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        tap(main, R.id.indicateor_launch);
        return main;
    }

    static void tap(MainActivity main, int id) {
        // Settling after the click lets whatever the tap started finish before the caller reads
        // views.
        AppDriver.click(main.findViewById(id));
        AppDriver.settle(main);
    }

    /**
     * Project names of the list's rows, in row order.
     */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (ProjectModel.ListEntity e : rows(list)) {
            out.add(e.getProject_name());
        }
        return out;
    }

    private static String started() {
        // Class of the next recorded started intent; this throws a NullPointerException when
        // nothing was started.
        return AppDriver.nextIntent().getComponent().getClassName();
    }

    @Test
    public void loggedOutTabAsksForLoginThenListsMyProjectsByStatus() {
        MainActivity main = launchTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_unlogin_content).getVisibility());
        // While logged out, the launch button opens LoginAc instead of the form.
        AppDriver.click(main.findViewById(R.id.tv_launch));
        assertEquals(LoginAc.class.getName(), started());
        AppDriver.click(main.findViewById(R.id.tv_login));
        LoginAc login = AppDriver.next();
        AppDriver.login(login, "13800000001");
        // The login screen's result goes back to main under code 3, after which the tab shows the
        // logged-in lists.
        AppDriver.returnResult(login, main, 3);
        AppDriver.settle(main);
        assertEquals(View.GONE, main.findViewById(R.id.rl_unlogin_content).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_login_content).getVisibility());
        assertTrue(names(list(main, 0)).contains("手机外壳注塑模具合开"));

        // a swipe: the line follows the finger, the next label lights up
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_launch);
        View line = main.findViewById(R.id.indicateor_line);
        pager.beginFakeDrag();
        // Drags 700 px to the left without finishing the swipe. Mid-drag, the indicator line has
        // moved part of the way: more than 0 but less than one label's width.
        pager.fakeDragBy(-700);
        assertTrue(line.getTranslationX() > 0 && line.getTranslationX() < line.getWidth());
        // Ending the drag settles the pager on page 1, the waiting list, and moves the selection
        // to its label.
        pager.endFakeDrag();
        AppDriver.settle(main);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.indicator_waiting).isSelected());
        assertFalse(main.findViewById(R.id.indicator_going).isSelected());
        assertTrue(names(list(main, 1)).contains("汽车卡扣精密模具"));

        tap(main, R.id.indicator_nothrough);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.indicator_nothrough).isSelected());
        assertFalse(main.findViewById(R.id.indicator_waiting).isSelected());
        // The row of project 5 on the refused page shows the refusal reason; tapping its content
        // opens the detail screen with the id as the string "5".
        View row = row(list(main, 4), 5);
        assertTrue(AppDriver.texts(row).contains("项目介绍过于简单，请补充模具参数和产品图片"));
        AppDriver.click(row.findViewById(R.id.rl_item_content));
        Intent detail = AppDriver.nextIntent();
        assertEquals(ProjectDetailAc.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("id"));

        // another account on this phone: after logout and its login the lists are its own
        tap(main, R.id.indicateor_mine);
        AppDriver.click(main.findViewById(R.id.tv_logout));
        tap(main, R.id.indicateor_launch);
        AppDriver.click(main.findViewById(R.id.tv_login));
        login = AppDriver.next();
        AppDriver.login(login, "13800000002");
        AppDriver.returnResult(login, main, 3);
        AppDriver.settle(main);
        tap(main, R.id.indicator_end);
        assertEquals("[注塑机螺杆集中采购]", names(list(main, 3)).toString());
        tap(main, R.id.indicator_nothrough);
        assertFalse(names(list(main, 4)).contains("塑料水杯模具"));
    }

    @Test
    public void newAccountSeesNoProjectAndIsSentToCertification() {
        // A logged-in account with no projects gets the no-data view and no lists.
        AppDriver.login("13930000001");
        MainActivity main = launchTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_undata_content).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_login_content).getVisibility());
        // Without certification, the no-data launch button toasts and opens CertificationAc
        // instead of the form.
        AppDriver.click(main.findViewById(R.id.tv_ondata_launch));
        AppDriver.settle(main);
        assertEquals("您还未认证成功!", AppDriver.toast());
        assertEquals(CertificationAc.class.getName(), started());
    }

    @Test
    public void aFailedCheckKeepsThePager() throws Exception {
        AppDriver.login("13800000001");
        MainActivity main = launchTab();
        // Every request made inside the lambda gets this reply: HTTP 200 but number 500 and status
        // false. The check is refused with 数据错误, and the list pager stays visible.
        AppDriver.replying(200, "{\"number\":500,\"status\":false,\"message\":\"\",\"data\":{}}", () -> tap(main, R.id.tv_launch));
        assertEquals("数据错误", AppDriver.toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_login_content).getVisibility());
    }

    @Test
    public void aListReplyWithoutItsModelShowsNoData() throws Exception {
        MainActivity main = launchTab();
        AppDriver.click(main.findViewById(R.id.tv_login));
        LoginAc login = AppDriver.login(AppDriver.next(), "13800000001");
        // A success reply whose data is an empty string instead of a list model must end in the
        // no-data view rather than a crash.
        AppDriver.replying(200, "{\"number\":200,\"status\":true,\"message\":\"\",\"data\":\"\"}", () -> {
            AppDriver.returnResult(login, main, 3);
            AppDriver.settle(main);
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_undata_content).getVisibility());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        // Forty copies of project 6 for 13800000002, enough for two full pages of 20 on the audit
        // list.
        List<Integer> copies = AppDriver.SERVER.copyProject(6, 40);
        try {
            AppDriver.login("13800000002");
            MainActivity main = launchTab();
            tap(main, R.id.indicator_audit);
            assertEquals(20, rows(list(main, 2)).size());
            // The load-more request gets a 502 and adds no rows. The test then checks that the
            // same page can still be loaded after leaving and coming back.
            AppDriver.replying(502, "Bad Gateway", () -> {
                AppDriver.click(footer(list(main, 2)));
                AppDriver.settle(main);
            });
            // away and back: the page's view is made anew and offers load-more again
            tap(main, R.id.indicator_going);
            tap(main, R.id.indicator_audit);
            AppDriver.click(footer(list(main, 2)));
            AppDriver.settle(main);
            // 40 rows means the retry fetched page two, not page three.
            assertEquals(40, rows(list(main, 2)).size());
        } finally {
            AppDriver.SERVER.removeProjects(copies);
        }
    }

    @Test
    public void scheduledTabRefreshesAndLoadsMoreBeyondTwenty() {
        AppDriver.login("13800000001");
        MainActivity main = launchTab();
        tap(main, R.id.indicator_waiting);
        ListView list = list(main, 1);
        // The waiting list holds fewer than 20 rows here, so no load-more footer is shown.
        int before = rows(list).size();
        assertEquals(View.GONE, footer(list).getVisibility());
        List<Integer> copies = AppDriver.SERVER.copyProject(3, 20);
        try {
            // a pull down the list: the rows let go of the finger once it moves, the list takes it
            int[] ys = {100, 200, 300, 700, 1100, 1100};
            for (int i = 0; i < ys.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, action, 100, ys[i], 0));
            }
            AppDriver.settle(main);
            // After the refresh the first page is full at 20 rows, so the footer offers more. If
            // before were 1, page two brings the one row left, 21 in all, and being short it hides
            // the footer.
            assertEquals(20, rows(list).size());
            assertEquals(View.VISIBLE, footer(list).getVisibility());
            AppDriver.click(footer(list));
            AppDriver.settle(main);
            assertEquals(before + 20, rows(list).size());
            assertEquals(View.GONE, footer(list).getVisibility());
        } finally {
            AppDriver.SERVER.removeProjects(copies);
        }
    }
}
