/*
 * Exercises the main screen's project tab: three status pages in a ViewPager, the underline that
 * slides under the selected tab, opening a project's details, a row's favourite toggle with
 * pull-to-refresh, and loading more rows. openTab must run first in each test. It starts
 * LoadingAc, waits out the splash and stores the resulting MainActivity in main, which every
 * helper reads. The helpers find a page's ListView among the child fragments and read names from
 * its adapter without the header and footer. They also replay the underline's animation to read
 * where the slide starts and ends.
 */
package com.garnovo.yqp.modules.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.loading.LoadingAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppRunner.class)
public class ProjectTabTest {
    /**
     * Set by openTab, and null until it runs, so any helper called before it throws.
     */
    private MainActivity main;

    @Test
    public void tabsAndSwipeShowEachStatusWithTheLineFollowing() {
        openTab();
        assertTrue(names(ProjectOnGoingFragment.class).containsAll(Arrays.asList("手机外壳注塑模具合开", "H13 模具钢板集中采购")));
        assertEquals(0, selected());
        AppDriver.click(AppDriver.findText(root(), "已结束"));
        AppDriver.settle(main);
        // The slide is sampled right after each switch and compared at the end, because each later
        // switch replaces the underline's animation.
        float[] toEnd = line();
        assertEquals(2, selected());
        List<String> over = names(ProjectOverFragment.class);
        // The ended page lists the ended project but neither the ready one nor a going one.
        assertTrue(over.contains("注塑机螺杆集中采购") && !over.contains("汽车卡扣精密模具") && !over.contains("H13 模具钢板集中采购"));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppDriver.settle(main);
        float[] toReady = line();
        assertEquals(1, selected());
        List<String> ready = names(ProjectReadyFragment.class);
        assertTrue(ready.contains("汽车卡扣精密模具") && !ready.contains("注塑机螺杆集中采购") && !ready.contains("H13 模具钢板集中采购"));
        AppDriver.click(AppDriver.findText(root(), "进行中"));
        float[] toGoing = line();
        // the line slides from where it stands: 0 -> right, right -> centre, centre -> 0
        assertEquals(0f, toEnd[0], 0.1f);
        // The right tab's x must be positive, or the equalities around it could all hold with the
        // line never moving.
        assertTrue(toEnd[1] > 0);
        assertEquals(toEnd[1], toReady[0], 0.1f);
        // The middle stop lies half way to the right one: if the right tab's x were 720, the
        // middle would be near 360, within 1 pixel.
        assertEquals(toEnd[1] / 2, toReady[1], 1f);
        assertEquals(toReady[1], toGoing[0], 0.1f);
        assertEquals(0f, toGoing[1], 0.1f);

        // Only rows laid out on screen can be found, so the going project must be among the
        // visible children.
        View row = row(list(ProjectOnGoingFragment.class), "手机外壳注塑模具合开");
        AppDriver.click(row.findViewById(R.id.tv_details));
        ProjectDetailAc detail = AppDriver.next();
        AppDriver.settle(detail);
        assertEquals("手机外壳注塑模具合开", ((TextView) detail.findViewById(R.id.tv_project_name)).getText().toString());
    }

    @Test
    public void rowFavouriteReachesTheServerAndPullRefreshShowsIt() {
        AppDriver.login("13920000001");
        openTab();
        ListView list = list(ProjectOnGoingFragment.class);
        assertEquals(0, entity(list, "H13 模具钢板集中采购").getFav_status());
        AppDriver.click(row(list, "H13 模具钢板集中采购").findViewById(R.id.iv_fav_status));
        AppDriver.settle(main);
        entity(list, "H13 模具钢板集中采购").setFav_status(0); // so that only the reloaded row can show it
        pull(list);
        AppDriver.settle(main);
        assertEquals(1, entity(list, "H13 模具钢板集中采购").getFav_status());
    }

    @Test
    public void loadsMoreWhileTheServerHasMoreThanTwenty() {
        // copyProject is asked for 21, which together with the two going projects makes the 23
        // names checked below; finally removes the returned ids even if a check fails.
        List<Integer> copies = AppDriver.SERVER.copyProject(2, 21);
        try {
            openTab();
            ListView list = list(ProjectOnGoingFragment.class);
            // A first load of 20 rows leaves more on the server, so the footer must offer to load
            // more.
            assertEquals(20, names(ProjectOnGoingFragment.class).size());
            TextView more = footer(list);
            assertEquals(View.VISIBLE, more.getVisibility());
            AppDriver.click(more);
            AppDriver.settle(main);
            // After one more load the list holds at least 23 names, still including the original
            // project, and the footer is hidden because nothing remains.
            assertTrue(names(ProjectOnGoingFragment.class).size() >= 23);
            assertTrue(names(ProjectOnGoingFragment.class).contains("手机外壳注塑模具合开"));
            assertEquals(View.GONE, footer(list).getVisibility());
        } finally {
            AppDriver.SERVER.removeProjects(copies);
        }
    }

    private void openTab() {
        // a person's taps put the window in touch mode, so the list's header counts as its top
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppDriver.start(LoadingAc.class, null);
        // Three seconds of idle time let the splash screen move on to the main activity.
        AppDriver.idleFor(3000);
        main = AppDriver.next();
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.indicateor_project));
        AppDriver.settle(main);
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    /** The selected tab by its colour; checks that only one is coloured. */
    private int selected() {
        // The selected tab is the one whose text has the title_bg colour. A second coloured tab
        // trips the -1 check, and the match must equal the pager's current item.
        int on = main.getResources().getColor(R.color.title_bg);
        int[] ids = {R.id.tv_ongoing, R.id.tv_ready, R.id.tv_over};
        int found = -1;
        for (int i = 0; i < 3; i++) {
            if (((TextView) main.findViewById(ids[i])).getCurrentTextColor() == on) {
                assertEquals(-1, found);
                found = i;
            }
        }
        // If no tab is coloured, found stays -1 and this fails, because a ViewPager's current item
        // is never negative.
        assertEquals(found, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        return found;
    }

    /** Start and end x of the underline's last slide. */
    private float[] line() {
        // The last animation set on the underline is read; if the line was never animated this is
        // null and the next line throws.
        Animation a = main.findViewById(R.id.iv_bottom_line).getAnimation();
        // Initialising with sizes of 1 and a start time of 0 lets the animation be sampled at 0 ms
        // and 300 ms without running it; the 300 ms sample is treated as the end.
        a.initialize(1, 1, 1, 1);
        a.setStartTime(0);
        float[] out = new float[2];
        for (int i = 0; i < 2; i++) {
            Transformation t = new Transformation();
            a.getTransformation(i * 300, t);
            float[] values = new float[9];
            t.getMatrix().getValues(values);
            // MTRANS_X is the horizontal translation. A slide from 0 to 360 that lasts no more
            // than 300 ms gives 0 and 360.
            out[i] = values[Matrix.MTRANS_X];
        }
        return out;
    }

    private ListView list(Class<? extends Fragment> page) {
        // Page fragments sit in the child fragment manager of a top-level fragment, so both levels
        // are searched, and a page without a view yet is skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (page.isInstance(child) && child.getView() != null) {
                    return (ListView) child.getView().findViewById(R.id.lv_project);
                }
            }
        }
        throw new AssertionError(page + " not shown");
    }

    private List<String> names(Class<? extends Fragment> page) {
        List<String> names = new ArrayList<>();
        // With 22 adapter entries, position 0 is the header and 21 the footer, so this yields the
        // 20 names at positions 1 to 20.
        ListAdapter adapter = list(page).getAdapter();
        for (int i = 1; i < adapter.getCount() - 1; i++) { // less the header and footer
            names.add(((ProjectModel.ListEntity) adapter.getItem(i)).getProject_name());
        }
        return names;
    }

    private static ProjectModel.ListEntity entity(ListView list, String name) {
        // Returns the model object the adapter holds, so a test can read and change the very item
        // the row shows; an unknown name fails.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            ProjectModel.ListEntity item = (ProjectModel.ListEntity) list.getAdapter().getItem(i);
            if (name.equals(item.getProject_name())) {
                return item;
            }
        }
        throw new AssertionError(name);
    }

    private static View row(ListView list, String name) {
        // Searches only the children laid out now, unlike entity, which walks every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not on screen");
    }

    private static TextView footer(ListView list) {
        // The footer is asked of the adapter's last position with no view to reuse, and its first
        // child must be the load-more TextView.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return (TextView) ((android.view.ViewGroup) footer).getChildAt(0);
    }

    /** Drags the list down past its header's height and lets go. */
    private static void pull(ListView list) {
        // The finger goes down at y 0, moves to 300 and then 600, and lifts at 600, at x 100 with
        // the events 50 ms apart.
        float[] ys = {0, 300, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0);
            list.onTouchEvent(e);
            e.recycle();
        }
    }
}
