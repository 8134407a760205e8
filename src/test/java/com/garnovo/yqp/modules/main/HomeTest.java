/*
 * Exercises the home list in MainActivity: a project row's texts and icons, the ad banner's auto
 * paging and its stop, the screens that row and toolbar buttons open, and the favourite icon's
 * round trip to the server. Rows are found by project name. item scans the adapter for the
 * ListEntity, and row scrolls it into view and returns the on-screen child, so row is called again
 * after anything that rebuilds the list. pull imitates a pull-to-refresh gesture with synthetic
 * MotionEvents and waits for the refresh to end. opened asserts the target class of the next
 * started Intent and returns that Intent for extra checks.
 */
package com.garnovo.yqp.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.server.AppRunner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(AppRunner.class)
public class HomeTest {
    /**
     * Name of the project row that every test works on; its row shows the ended status.
     */
    private static final String ENDED = "注塑机螺杆集中采购";
    /**
     * Set by open; the helpers read all views from it.
     */
    private MainActivity main;

    @Test
    public void homeShowsProjectsAndAdsAndItsButtonsLeadOn() {
        AppDriver.login("13910000001");
        open();
        View row = row(ENDED);
        // The row's texts in view order: 60000 raised of an 80000 target gives the 75% shown,
        // which the progress bar also holds.
        assertEquals(Arrays.asList("集采", ENDED, "1/1", "已结束", "已结束", "2人", "支持人数", "60000", "已筹金额",
                "80000", "目标金额", "75%", "完成度", "查看详情", "在线咨询"), AppDriver.texts(row));
        assertEquals(75, ((ProgressBar) row.findViewById(R.id.pb_progress)).getProgress());
        // getCreatedFromResId gives the resource that the type tag's background came from.
        assertEquals(R.mipmap.icon_jicai_right, shadowOf(row.findViewById(R.id.tv_project_type).getBackground()).getCreatedFromResId());

        list().setSelection(0); // the ads head the list
        // The always-true waitFor sits between setSelection and reading views, here and in row and
        // pull, so the list is laid out first.
        AppDriver.waitFor(() -> true);
        ViewPager ads = (ViewPager) main.findViewById(R.id.sroll_viewpager);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.layout_dots);
        // Two dots for two ads, with the first one selected.
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        int first = ads.getCurrentItem();
        AppDriver.idleFor(5000);
        // Five simulated seconds move the banner exactly one page and move the selection to the
        // second dot.
        assertEquals(first + 1, ads.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        // shownPage picks the page whose left edge equals the pager's scroll offset; tapping it
        // opens WebViewAc with a url ending in /page/guide.
        AppDriver.click(shownPage(ads));
        assertTrue(opened(WebViewAc.class).getStringExtra("url").endsWith("/page/guide"));

        // The details button and the first child of the row's image pager both open
        // ProjectDetailAc for id 4.
        AppDriver.click(row.findViewById(R.id.tv_details));
        assertEquals("4", opened(ProjectDetailAc.class).getStringExtra("id"));
        AppDriver.click(((ViewGroup) row.findViewById(R.id.my_viewpager)).getChildAt(0));
        assertEquals("4", opened(ProjectDetailAc.class).getStringExtra("id"));
        AppDriver.click(row.findViewById(R.id.tv_im));
        Intent chat = opened(ChatActivity.class);
        assertEquals(ENDED, chat.getStringExtra("project_name"));
        // The consult url carries the supplier's mobile as a query parameter.
        assertTrue(chat.getStringExtra("url").startsWith("nxqxb://im/consulting?supplierMobile=13800000002"));
        AppDriver.click(main.findViewById(R.id.btnRight));
        opened(SearchActivity.class);
        // closing the screen takes its window away, and the banner stops paging
        main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
        // Ten simulated seconds later the page must be unchanged.
        int shown = ads.getCurrentItem();
        AppDriver.idleFor(10000);
        assertEquals(shown, ads.getCurrentItem());
    }

    /**
     * The favourite icon flips as soon as it is tapped. After settle, a pull reloads both the list
     * and the ads, and the new entity's fav_status shows what the server stored: 1 after the first
     * tap and 0 after the second.
     */
    @Test
    public void favouriteIconSendsSetFavAndAPullShowsWhatTheServerHolds() {
        AppDriver.login("13910000002");
        open();
        ProjectModel.ListEntity before = item(ENDED);
        assertEquals(R.mipmap.icon_collect_uncollect, icon(row(ENDED)));
        AppDriver.click(row(ENDED).findViewById(R.id.iv_fav_status));
        assertEquals(R.mipmap.icon_collect_collected, icon(row(ENDED)));
        AppDriver.settle(main);
        View ads = main.findViewById(R.id.sroll_viewpager);
        pull();
        // both the list and the ads came again
        assertNotSame(before, item(ENDED));
        assertNotSame(ads, main.findViewById(R.id.sroll_viewpager));
        assertEquals(1, item(ENDED).getFav_status());
        assertEquals(R.mipmap.icon_collect_collected, icon(row(ENDED)));
        AppDriver.click(row(ENDED).findViewById(R.id.iv_fav_status));
        assertEquals(R.mipmap.icon_collect_uncollect, icon(row(ENDED)));
        AppDriver.settle(main);
        pull();
        assertEquals(0, item(ENDED).getFav_status());
    }

    /**
     * While logged out, tapping the favourite icon or the consult button opens LoginAc, and the
     * icon stays unfavourited.
     */
    @Test
    public void loggedOutTheFavouriteAndChatOpenLogin() {
        open();
        AppDriver.click(row(ENDED).findViewById(R.id.iv_fav_status));
        opened(LoginAc.class);
        assertEquals(R.mipmap.icon_collect_uncollect, icon(row(ENDED)));
        AppDriver.click(row(ENDED).findViewById(R.id.tv_im));
        opened(LoginAc.class);
    }

    /**
     * Toggling on ProjectDetailAc updates the home entity and row: after settle, fav_status is 1
     * and the icon is filled, and the second tap turns the icon back even without a settle.
     */
    @Test
    public void aFavouriteSetOnTheDetailScreenShowsOnTheHomeRow() {
        AppDriver.login("13910000003");
        open();
        AppDriver.click(row(ENDED).findViewById(R.id.tv_details));
        ProjectDetailAc detail = AppDriver.next();
        AppDriver.settle(detail);
        AppDriver.click(detail.findViewById(R.id.tv_collect));
        AppDriver.settle(detail);
        assertEquals(1, item(ENDED).getFav_status());
        assertEquals(R.mipmap.icon_collect_collected, icon(row(ENDED)));
        AppDriver.click(detail.findViewById(R.id.tv_collect));
        assertEquals(R.mipmap.icon_collect_uncollect, icon(row(ENDED)));
    }

    /**
     * Consumes the next started Intent, so calls must follow the order in which the screens were
     * opened; fails if its class differs.
     */
    private static Intent opened(Class<?> screen) {
        Intent intent = AppDriver.nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void open() {
        main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
    }

    private ListView list() {
        // The pull-to-refresh view wraps a ListView; positions and children are read from that
        // inner list.
        return ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
    }

    private ProjectModel.ListEntity item(String name) {
        // Only ListEntity items with the name match, so non-project positions such as the ad
        // header are skipped; no match fails the test.
        for (int i = 0; i < list().getCount(); i++) {
            Object item = list().getItemAtPosition(i);
            if (item instanceof ProjectModel.ListEntity && name.equals(((ProjectModel.ListEntity) item).getProject_name())) {
                return (ProjectModel.ListEntity) item;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Scrolls the project's row onto the screen. */
    private View row(String name) {
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            // Compared by reference with the entity that item returns; item rescans the whole list
            // for each position.
            if (list.getItemAtPosition(i) == item(name)) {
                list.setSelection(i);
            }
        }
        AppDriver.waitFor(() -> true);
        // Only the rows on screen are children, so after the scroll the row is found by its name
        // text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not on screen");
    }

    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /**
     * Returns the resource id that the favourite bitmap was decoded from, for comparison with
     * R.mipmap ids.
     */
    private static int icon(View row) {
        ImageView fav = (ImageView) row.findViewById(R.id.iv_fav_status);
        return shadowOf(((BitmapDrawable) fav.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** Drags the list down from its top and lets go; waits for the reloads. */
    private void pull() {
        // Starts at the top, where a downward drag pulls the list to refresh.
        list().setSelection(0);
        AppDriver.waitFor(() -> true);
        View ptr = main.findViewById(R.id.lv_main);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, moves to 160, 200 and 1000, and up at 1000, all at x 300 and 50 ms apart.
        float[] ys = {100, 160, 200, 1000, 1000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 300, ys[i], 0);
            ptr.dispatchTouchEvent(e);
            e.recycle();
        }
        // The refresh must be running right after the up event. settle lets the reload requests
        // finish, then waitFor returns once the view stops refreshing.
        assertTrue(((PullToRefreshListView) ptr).isRefreshing());
        AppDriver.settle(main);
        AppDriver.waitFor(() -> !((PullToRefreshListView) ptr).isRefreshing());
    }
}
