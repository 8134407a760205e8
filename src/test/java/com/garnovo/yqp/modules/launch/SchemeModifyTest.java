/*
 * Tests the 套餐 editing screen SchemeModifyActivity. The first test opens it from the audit list
 * for a copy of project 6, checks the leave confirmation and the row-by-row rules for adding and
 * saving, then reads the saved packages from the server. The second test checks the back key's
 * confirmation. bean and picture read and fill a row through the list's adapter, and the copy is
 * removed in finally.
 */
package com.garnovo.yqp.modules.launch;

import static com.garnovo.yqp.modules.launch.LaunchKit.detail;
import static com.garnovo.yqp.modules.launch.LaunchKit.isJpeg;
import static com.garnovo.yqp.modules.launch.LaunchKit.list;
import static com.garnovo.yqp.modules.launch.LaunchKit.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchemeModifyTest {

    /**
     * Adapter item i, the package data that row i edits.
     */
    private static ProjectDetailModel.SchemeBean bean(ListView rows, int i) {
        return (ProjectDetailModel.SchemeBean) rows.getAdapter().getItem(i);
    }

    /** Taps a row's picture and picks one in the image picker; the upload reaches the row. */
    private static void picture(SchemeModifyActivity sm, ListView rows, int i, int color) throws Exception {
        // A fresh row view bound to item i, so the tap acts on that item even if the row is not on
        // screen.
        AppDriver.click(rows.getAdapter().getView(i, null, rows).findViewById(R.id.iv_pic));
        LaunchKit.pickInPicker(sm, color);
        // Waits for a non-null, non-empty pic, so the upload is known to have finished.
        AppDriver.waitFor(() -> bean(rows, i).getPic() != null && !bean(rows, i).getPic().isEmpty());
    }

    @Test
    public void packagesOfAProjectUnderReviewAreSavedToTheServer() throws Exception {
        LaunchKit.phone();
        int id = AppDriver.SERVER.copyProject(6, 1).get(0);
        try {
            AppDriver.login("13800000002");
            MainActivity main = LaunchTabTest.launchTab();
            LaunchTabTest.tap(main, R.id.indicator_audit);
            // The tv_scheme button of the copy's row on the audit page opens the package screen
            // for that project.
            AppDriver.click(row(list(main, 2), id).findViewById(R.id.tv_scheme));
            SchemeModifyActivity sm = AppDriver.next();
            AppDriver.settle(sm);
            ListView rows = (ListView) sm.findViewById(R.id.lv_sc);
            assertEquals(1, rows.getAdapter().getCount());
            View first = rows.getAdapter().getView(0, null, rows);
            assertTrue(AppDriver.texts(first).contains("1200") && AppDriver.texts(first).contains("标准件 1 套"));

            // leaving asks first; 取消 stays
            AppDriver.click(sm.findViewById(R.id.ll_model_title_left));
            Dialog ask = AppDriver.dialog();
            assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("取消修改"));
            // 取消 only closes the dialog; the screen and its edits stay.
            AppDriver.click(ask.findViewById(R.id.dialog_btn_cancel));
            assertFalse(sm.isFinishing());

            // a new row only once every row has price, picture and summary
            AppDriver.click(sm.findViewById(R.id.iv_add_sc));
            // The first row has a price and a summary but no picture; the message counts rows from
            // 1.
            assertEquals("请先添加第1条的图片", AppDriver.toast());
            assertEquals(1, rows.getAdapter().getCount());
            picture(sm, rows, 0, 0xff5599aa);
            assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_pic_hint).getVisibility());
            // With row 1 complete, a second, empty row is added.
            AppDriver.click(sm.findViewById(R.id.iv_add_sc));
            assertEquals(2, rows.getAdapter().getCount());

            // 保存 wants a price in every row
            picture(sm, rows, 1, 0xffaa5599);
            ((EditText) rows.getAdapter().getView(1, null, rows).findViewById(R.id.et_summary)).setText("加急 1 套");
            AppDriver.click(sm.findViewById(R.id.ll_model_title_right));
            // The second row has a picture and a summary but no price, so 保存 is refused and names
            // 第2条.
            assertEquals("请先填写第2条的套餐价格", AppDriver.toast());
            assertFalse(sm.isFinishing());
            ((EditText) rows.getAdapter().getView(1, null, rows).findViewById(R.id.et_price)).setText("1500");
            AppDriver.idleFor(300); // the 保存 button takes taps again
            AppDriver.click(sm.findViewById(R.id.ll_model_title_right));
            AppDriver.waitFor(sm::isFinishing);
            assertEquals("套餐修改成功", AppDriver.toast());

            // Both packages are stored in row order. The first row's new picture and the added
            // row's picture are both uploaded images.
            JsonArray schemes = detail(id).getAsJsonArray("scheme");
            assertEquals(2, schemes.size());
            JsonObject added = schemes.get(1).getAsJsonObject();
            assertEquals(1500, added.get("price").getAsDouble(), 0);
            assertEquals("加急 1 套", added.get("summary").getAsString());
            assertTrue(isJpeg(added.get("pic").getAsString()) && isJpeg(schemes.get(0).getAsJsonObject().get("pic").getAsString()));
        } finally {
            AppDriver.SERVER.removeProjects(Collections.singletonList(id));
        }
    }

    @Test
    public void backAsksBeforeLeavingAndOkLeaves() {
        SchemeModifyActivity sm = AppDriver.start(SchemeModifyActivity.class,
                SchemeModifyActivity.getIntent(RuntimeEnvironment.getApplication(), 0, true, null));
        sm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("确定取消修改?"));
        assertFalse(sm.isFinishing());
        // OK on the question closes the screen without setting a result, so the caller gets no
        // package data.
        AppDriver.click(AppDriver.dialog().findViewById(R.id.dialog_btn_ok));
        assertTrue(sm.isFinishing());
        assertNull(shadowOf(sm).getResultIntent());
    }
}
