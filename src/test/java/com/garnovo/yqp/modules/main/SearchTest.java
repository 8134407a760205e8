/*
 * Drives SearchActivity: keyword searches from the box, type tags, result paging with a load-more
 * footer, favouriting results, the no-result launch offer and the search history. send types a
 * keyword and fires the send editor action. clearBox taps the box's right-hand clear icon and
 * asserts that the box emptied. history reads the rows between the history list's first and last
 * rows. found asserts that a project is among the results and that every result name contains the
 * keyword. The paging test adds projects on the server and removes them in finally.
 */
package com.garnovo.yqp.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.launch.LaunchProjectAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppRunner.class)
public class SearchTest {
    /**
     * Set by each test before the helpers run; all of them read views from it.
     */
    private SearchActivity search;

    @Test
    public void keywordFindsProjectsOfEveryStatusAndIsKeptInTheHistory() {
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.btnRight));
        search = AppDriver.next();
        // Before any search, the history shows, the results list is hidden and no launch offer
        // exists.
        assertTrue(shown(R.id.ll_history));
        assertFalse(shown(R.id.lv_search));
        assertNull(AppDriver.findText(root(), "发起项目"));
        send("水杯");
        // status 31: a refused project is found too, unlike on the home page
        found("塑料水杯模具", "水杯");
        // Position 1 holds the first result here; its row must show its type and refused status.
        assertTrue(AppDriver.texts(results().getChildAt(1)).containsAll(Arrays.asList("模具", "未通过")));
        assertFalse(shown(R.id.ll_history));
        send("螺杆");
        found("注塑机螺杆集中采购", "螺杆");
        clearBox();
        assertTrue(shown(R.id.ll_history));
        // Newest first: 螺杆 was searched after 水杯.
        assertEquals(Arrays.asList("螺杆", "水杯"), history());
        ListView rows = (ListView) search.findViewById(R.id.lv_history);
        // history skips the list's first row, so child 2 is the second entry, 水杯; tapping it fills
        // the box and searches again.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        AppDriver.settle(search);
        assertEquals("水杯", box().getText().toString());
        found("塑料水杯模具", "水杯");
    }

    /**
     * Each type tag fills the box with the type name and searches for it. The added projects make
     * the jicai results run past one 20-row page, with a load-more footer at the end.
     */
    @Test
    public void tagsSearchTheirTypeAndMoreLoadsWhileTheServerHasMore() throws Exception {
        AppDriver.login("13910000013");
        search = AppDriver.start(SearchActivity.class, null);
        AppDriver.click(search.findViewById(R.id.tv_moju));
        AppDriver.settle(search);
        assertEquals("模具", box().getText().toString());
        assertTrue(names().containsAll(Arrays.asList("手机外壳注塑模具合开", "汽车卡扣精密模具", "塑料水杯模具")));
        assertFalse(names().contains("注塑机螺杆集中采购"));
        // copyProject returns the ids of the projects it adds; finally passes them to
        // removeProjects so later tests see the usual data.
        List<Integer> copies = AppDriver.SERVER.copyProject(2, 21);
        try {
            AppDriver.click(search.findViewById(R.id.tv_jicai));
            AppDriver.settle(search);
            assertEquals(20, names().size());
            results().setSelection(results().getCount() - 2);
            AppDriver.waitFor(() -> true);
            // After scrolling near the end, the footer is found by its normal hint text.
            View more = AppDriver.findText(results(), search.getString(R.string.xlistview_footer_hint_normal));
            // Inside replying, the load-more request gets a reply with number 500 and status
            // false, so the list stays at 20 and the footer remains for a retry.
            AppDriver.replying(200, "{\"number\":500,\"status\":false,\"message\":\"\",\"data\":{}}", () -> {
                AppDriver.click(more);
                AppDriver.settle(search);
            });
            assertEquals(20, names().size());
            AppDriver.click(more);
            AppDriver.settle(search);
            // The retry loads the next page; once no more remain, the footer is GONE.
            assertTrue(names().size() >= 24);
            assertTrue(names().contains("注塑机螺杆集中采购"));
            assertEquals(View.GONE, more.getVisibility());
        } finally {
            AppDriver.SERVER.removeProjects(copies);
        }
    }

    /**
     * Favouriting the first result and searching again must bring back fav_status 1 from the
     * server.
     */
    @Test
    public void resultsCanBeFavourited() {
        AppDriver.login("13910000011");
        search = AppDriver.start(SearchActivity.class, null);
        send("螺杆");
        AppDriver.click(results().getChildAt(1).findViewById(R.id.iv_fav_status));
        AppDriver.settle(search);
        send("螺杆");
        assertEquals(1, ((ProjectModel.ListEntity) results().getItemAtPosition(1)).getFav_status());
    }

    /**
     * A blank keyword only raises a toast and leaves isRequesting false. An unmatched keyword
     * shows the no-result text with a launch offer, which opens LoginAc while logged out and
     * LaunchProjectAc once logged in.
     */
    @Test
    public void noResultOffersToLaunchAndClearingShowsTheHistoryAgain() {
        search = AppDriver.start(SearchActivity.class, null);
        send("   ");
        assertEquals("请输入搜索内容", AppDriver.toast());
        assertFalse(search.isRequesting);
        send("无此项目");
        assertTrue(AppDriver.texts(root()).containsAll(Arrays.asList("没有找到相关项目：", "无此项目")));
        AppDriver.click(AppDriver.findText(root(), "发起项目"));
        Intent login = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(LoginAc.class.getName(), login.getComponent().getClassName());
        clearBox();
        assertNull(AppDriver.findText(root(), "发起项目"));
        // The blank keyword was not stored, so only the unmatched one is in the history.
        assertEquals(Arrays.asList("无此项目"), history());
        // The clear-history label's parent is the view that takes the click.
        AppDriver.click((View) AppDriver.findText(root(), "清除搜索历史").getParent());
        assertFalse(shown(R.id.lv_history));

        AppDriver.login("13910000012");
        send("无此项目");
        AppDriver.click(AppDriver.findText(root(), "发起项目"));
        Intent launch = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(LaunchProjectAc.class.getName(), launch.getComponent().getClassName());
    }

    /**
     * The test searches 词1 to 词22, then 词5 again. The repeat moves to the top instead of being
     * added twice, so the list reads 词5, 词22 down to 词6, then 词4 and 词3, twenty in all, and 词2 and
     * 词1 fall off. Had 词5 been kept twice, the last entry would be 词4.
     */
    @Test
    public void theHistoryShowsTheLastTwentyNewestFirst() {
        search = AppDriver.start(SearchActivity.class, null);
        for (int i = 1; i <= 22; i++) {
            send("词" + i);
        }
        send("词5");
        clearBox();
        List<String> shown = history();
        assertEquals(20, shown.size());
        assertEquals("词5", shown.get(0));
        assertEquals("词22", shown.get(1));
        assertEquals("词3", shown.get(19));
    }

    private View root() {
        return search.getWindow().getDecorView();
    }

    private EditText box() {
        return (EditText) search.findViewById(R.id.et_keyword);
    }

    private ListView results() {
        return (ListView) search.findViewById(R.id.lv_search);
    }

    private boolean shown(int id) {
        // isShown is false if the view or any ancestor is not visible, so a hidden container hides
        // its list too.
        return search.findViewById(id).isShown();
    }

    /** Types into the box and presses the keyboard's send key. */
    private void send(String keyword) {
        box().setText(keyword);
        // The send action goes to the box's editor action handling, as the keyboard key would.
        box().onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.settle(search);
    }

    /** Taps the box's clear icon. */
    private void clearBox() {
        EditText box = box();
        // The tap comes after focusing the box and setting its text again.
        box.requestFocus();
        box.setText(box.getText().toString());
        AppDriver.waitFor(() -> true);
        // x is 2 px in from the right padding and y is half the height; DOWN and UP share one
        // time, which makes a tap.
        float x = box.getWidth() - box.getPaddingRight() - 2;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, box.getHeight() / 2f, 0);
            box.dispatchTouchEvent(e);
            e.recycle();
        }
        AppDriver.waitFor(() -> true);
        assertEquals("", box.getText().toString());
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < results().getCount(); i++) {
            // Only ListEntity items count, so header and footer positions are left out.
            Object item = results().getItemAtPosition(i);
            if (item instanceof ProjectModel.ListEntity) {
                out.add(((ProjectModel.ListEntity) item).getProject_name());
            }
        }
        return out;
    }

    /** The results hold the project, and only projects named with the keyword. */
    private void found(String project, String keyword) {
        assertTrue(names().contains(project));
        for (String name : names()) {
            // The name is the failure message, so a failing result names itself.
            assertTrue(name, name.contains(keyword));
        }
    }

    private List<String> history() {
        ListView list = (ListView) search.findViewById(R.id.lv_history);
        List<String> out = new ArrayList<>();
        // The first and last rows are not entries. getView with no recycled view builds each row,
        // so entries off screen are read too.
        for (int i = 1; i < list.getCount() - 1; i++) {
            out.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return out;
    }
}
