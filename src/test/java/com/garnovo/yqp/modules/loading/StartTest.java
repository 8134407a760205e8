/*
 * Tests the splash screen LoadingAc: after its three-second wait it checks the app version against
 * the server and then opens MainActivity, offers an update, or forces one. Tests that change the
 * server's versions rely on the @After method to set both back to 1.0.0, so no later test sees an
 * update dialog. updateDialog waits out the splash delay and returns the newest AlertDialog. A
 * splash left early, or a refused version request, is covered as well.
 */
package com.garnovo.yqp.modules.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class StartTest {

    @After
    public void sameVersionAgain() {
        // Runs after every test; 1.0.0 for both the current and the lowest version means no update
        // is offered.
        AppDriver.SERVER.setAndroidVer("1.0.0");
        AppDriver.SERVER.setAndroidLowestVersion("1.0.0");
    }

    @Test
    public void splashLeadsToTheHomeListOfTheServer() {
        LoadingAc splash = AppDriver.start(LoadingAc.class, null);
        // The splash shows the app's own version, 1.0.0.
        assertTrue(AppDriver.texts(splash.getWindow().getDecorView()).toString().contains("V1.0.0"));
        AppDriver.idleFor(3000);
        MainActivity main = AppDriver.next();
        assertTrue(splash.isFinishing());
        AppDriver.settle(main);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_main);
        // The adapter can hold items other than projects, so only ListEntity items are collected.
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ProjectModel.ListEntity) {
                names.add(((ProjectModel.ListEntity) adapter.getItem(i)).getProject_name());
            }
        }
        // status 14: going, ready and ended projects; not the refused or waiting ones
        assertTrue(names.toString(), names.contains("手机外壳注塑模具合开"));
        assertTrue(names.contains("汽车卡扣精密模具"));
        assertTrue(names.contains("注塑机螺杆集中采购"));
        assertFalse(names.contains("塑料水杯模具"));
    }

    @Test
    public void newerVersionOffersTheUpdateAndCancelGoesOn() {
        // A server version newer than the app's 1.0.0 makes the splash offer an update with the
        // server's notes. Cancel goes on to MainActivity and finishes the splash.
        AppDriver.SERVER.setAndroidVer("9.9.9");
        LoadingAc splash = AppDriver.start(LoadingAc.class, null);
        AlertDialog dialog = updateDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增集采项目"));
        AppDriver.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(MainActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheOfferedUpdateGoesOnToo() {
        AppDriver.SERVER.setAndroidVer("9.9.9");
        AppDriver.start(LoadingAc.class, null);
        // Backing out of the offered update also goes on to MainActivity, like cancel.
        updateDialog().onBackPressed();
        AppDriver.waitFor(() -> true);
        assertEquals(MainActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aRefusedVersionRequestGoesOnToTheHomeList() throws Exception {
        // A version reply of number 500 and status false must not stop the app: the splash still
        // finishes and opens MainActivity.
        AppDriver.replying(200, "{\"number\":500,\"status\":false,\"message\":\"\",\"data\":{}}", () -> {
            LoadingAc splash = AppDriver.start(LoadingAc.class, null);
            AppDriver.idleFor(3000);
            AppDriver.waitFor(() -> !splash.isRequesting);
            assertTrue(splash.isFinishing());
        });
        assertEquals(MainActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aSplashLeftWithinThreeSecondsOpensNothing() {
        ActivityController<LoadingAc> splash = Robolectric.buildActivity(LoadingAc.class, null).setup();
        // Destroyed before the three seconds pass, so even after the wait and the finished request
        // no screen is opened.
        splash.pause().stop().destroy();
        AppDriver.idleFor(3000);
        AppDriver.waitFor(() -> !splash.get().isRequesting);
        assertNull(AppDriver.nextIntent());
    }

    @Test
    public void versionBelowTheLowestForcesTheUpdate() {
        AppDriver.SERVER.setAndroidVer("9.9.9");
        // A lowest version of 2.0.0, above the app's 1.0.0, turns the offer into a forced update.
        AppDriver.SERVER.setAndroidLowestVersion("2.0.0");
        ActivityController<LoadingAc> controller = Robolectric.buildActivity(LoadingAc.class, null).setup();
        LoadingAc splash = controller.get();
        AlertDialog dialog = updateDialog();
        // The positive button opens the download page with ACTION_VIEW instead of going on.
        AppDriver.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent browser = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/page/download"));
        // Leaving for the browser and coming back must leave the forced dialog showing.
        controller.pause().stop().restart().start().resume(); // back from the browser
        assertTrue(dialog.isShowing());
        // Here the negative button finishes the splash without opening MainActivity.
        AppDriver.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());
        assertNull(AppDriver.nextIntent());
    }

    private static AlertDialog updateDialog() {
        // The dialog only comes after the splash's three-second wait and the version request, so
        // both are waited for before it is read.
        AppDriver.idleFor(3000);
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
