/*
 * Drives the launch-project form end to end against the test server through AppDriver, then reads
 * the stored project back with LaunchKit.detail to check what the form sent. The three tests cover
 * a full new launch, the order in which 提交 rejects an incomplete form, and editing a copied
 * refused project. Tests that create or copy projects remove them in finally blocks, so the shared
 * server data stays as the other test classes expect it. Every submit goes through the submit
 * helper unless a test needs the agreement box left unticked.
 */
package com.garnovo.yqp.modules.launch;

import static com.garnovo.yqp.modules.launch.LaunchKit.addPicture;
import static com.garnovo.yqp.modules.launch.LaunchKit.detail;
import static com.garnovo.yqp.modules.launch.LaunchKit.isJpeg;
import static com.garnovo.yqp.modules.launch.LaunchKit.list;
import static com.garnovo.yqp.modules.launch.LaunchKit.strip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.loading.LoadingAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.server.AppRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchProjectTest {

    /**
     * Sets the text straight on the EditText, with no key events; the cast assumes id names an
     * EditText.
     */
    private static void type(LaunchProjectAc form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView's current text, so it serves for labels and for typed EditText fields
     * alike.
     */
    private static String text(LaunchProjectAc form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Ticks the agreement, taps 提交 and waits for what it asked the server, if anything. */
    private static void submit(LaunchProjectAc form) {
        ((CheckBox) form.findViewById(R.id.cb_user_agreement)).setChecked(true);
        AppDriver.click(form.findViewById(R.id.tv_submit));
        // The wait ends only when the form has no request running and no dialog is open. A submit
        // that is refused with a toast ends it at once.
        AppDriver.waitFor(() -> !form.isRequesting && AppDriver.dialog() == null);
    }

    @Test
    public void launchUploadsThePicturesAndTheProjectAwaitsReview() throws Exception {
        LaunchKit.phone();
        AppDriver.login("13800000001");
        // The splash opens MainActivity after three seconds of idle time, which StartTest relies
        // on as well; next() then returns that started screen.
        AppDriver.start(LoadingAc.class, null);
        AppDriver.idleFor(3000);
        MainActivity main = AppDriver.next();
        AppDriver.settle(main);
        LaunchTabTest.tap(main, R.id.indicateor_launch);
        LaunchTabTest.tap(main, R.id.tv_launch);
        LaunchProjectAc form = AppDriver.next();
        AppDriver.settle(form);
        // The title's right button opens the sample screen, which must show the filled-in example
        // project.
        AppDriver.click(form.findViewById(R.id.ll_model_title_right));
        LaunchDemoAc demo = AppDriver.next();
        List<String> sample = AppDriver.texts(demo.getWindow().getDecorView());
        assertTrue(sample.toString(), sample.contains("填写样板") && sample.contains("XX汽车配件模具开发"));

        // The nanoTime suffix (0 to 99999) keeps names apart between runs, so the search of the
        // audit list below finds this run's project, e.g. "注塑模具合开4217".
        String name = "注塑模具合开" + System.nanoTime() % 100000;
        type(form, R.id.et_project_name, name);
        AppDriver.click(form.findViewById(R.id.rb_jicai));
        type(form, R.id.et_shuom, "联合采购模具钢");
        // The amount is typed in units of ten thousand: 12.5 is checked as 125000 on the server
        // below.
        type(form, R.id.et_financing, "12.5");
        type(form, R.id.et_total_day, "30");
        // Checked on the server as buy_limit 0.
        AppDriver.click(form.findViewById(R.id.rb_no_purchase));
        AppDriver.click(form.findViewById(R.id.ll_start_time));
        Dialog dates = AppDriver.dialog();
        Calendar day = Calendar.getInstance();
        // Ten days ahead of today; the same Calendar is formatted as yyyy-MM-dd and compared with
        // up_line after the submit.
        day.add(Calendar.DAY_OF_MONTH, 10);
        ((DatePicker) dates.findViewById(R.id.dp_time)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppDriver.click(dates.findViewById(R.id.dialog_btn_ok));
        // three pictures; × takes the middle one away
        addPicture(form, false, 0xff2266aa);
        addPicture(form, true, 0xffaa6622);
        addPicture(form, false, 0xff22aa66);
        assertEquals(3, strip(form).getAdapter().getCount());
        // getView builds a fresh item view for position 1; its × removes the middle picture,
        // leaving positions 0 and 2.
        AppDriver.click(strip(form).getAdapter().getView(1, null, strip(form)).findViewById(R.id.post_pic_item_del));
        assertEquals(2, strip(form).getAdapter().getCount());

        AppDriver.click(form.findViewById(R.id.ll_package));
        SchemeModifyActivity packages = AppDriver.next();
        ListView rows = (ListView) packages.findViewById(R.id.lv_sc);
        // A fresh row view bound to the first package; text set in it goes into that package's
        // data.
        View row = rows.getAdapter().getView(0, null, rows);
        ((EditText) row.findViewById(R.id.et_price)).setText("5000");
        ((EditText) row.findViewById(R.id.et_summary)).setText("1 份：5000 件");
        AppDriver.click(row.findViewById(R.id.iv_pic));
        LaunchKit.pickInPicker(packages, 0xff888800);
        // The picture is set on the bean only when its upload has finished, so waiting for a
        // non-null pic keeps the save below from running early.
        AppDriver.waitFor(() -> ((ProjectDetailModel.SchemeBean) rows.getAdapter().getItem(0)).getPic() != null);
        AppDriver.click(packages.findViewById(R.id.ll_model_title_right));
        assertTrue(packages.isFinishing());
        // Hands the finished package screen's result to the form under CODE_PACKAGE_SET; only then
        // does the form show the package count.
        AppDriver.returnResult(packages, form, LaunchProjectAc.CODE_PACKAGE_SET);
        assertEquals("1个套餐", text(form, R.id.tv_package_num));

        AppDriver.click(form.findViewById(R.id.tv_user_agreement));
        Intent web = AppDriver.nextIntent();
        assertEquals(WebViewAc.class.getName(), web.getComponent().getClassName());
        // The agreement link opens WebViewAc on the service agreement page instead of submitting.
        assertTrue(web.getStringExtra("url").endsWith("/page/service_agreement"));
        submit(form);
        AppDriver.waitFor(form::isFinishing);
        assertEquals("提交成功，请等待审核！", AppDriver.toast());

        AppDriver.returnResult(form, main, 272);
        AppDriver.settle(main);
        LaunchTabTest.tap(main, R.id.indicator_audit);
        int id = 0;
        // Index 2 is the audit page. The loop keeps the id of the last row with this run's name,
        // and id stays 0 when none matches, which fails the assertion below.
        for (ProjectModel.ListEntity e : LaunchKit.rows(list(main, 2))) {
            id = name.equals(e.getProject_name()) ? e.getId() : id;
        }
        assertTrue(id > 0);
        // The cleanup is only reached once a project was found, so a missing project removes
        // nothing.
        try {
            JsonObject p = detail(id);
            // The rb_jicai choice is stored as the type 集采.
            assertEquals("集采", p.get("project_type").getAsString());
            assertEquals(125000, p.get("financing_number").getAsDouble(), 0);
            assertEquals(30, p.get("total_day_number").getAsInt());
            assertEquals(0, p.get("buy_limit").getAsInt());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), p.get("up_line").getAsString());
            JsonArray pics = p.getAsJsonArray("pics");
            assertEquals(2, pics.size());
            // Two uploads of different pictures must give two different references.
            assertNotEquals(pics.get(0), pics.get(1));
            assertTrue(isJpeg(pics.get(0).getAsString()) && isJpeg(pics.get(1).getAsString()));
            JsonObject scheme = p.getAsJsonArray("scheme").get(0).getAsJsonObject();
            assertEquals(5000, scheme.get("price").getAsDouble(), 0);
            assertTrue(isJpeg(scheme.get("pic").getAsString()));
        } finally {
            // Runs even when an assertion fails, so the project never stays on the server.
            AppDriver.SERVER.removeProjects(Collections.singletonList(id));
        }
    }

    @Test
    public void submitChecksPicturesPhoneAgreementAndPackagesFirst() throws Exception {
        LaunchKit.phone();
        AppDriver.login("13800000002");
        LaunchProjectAc form = AppDriver.start(LaunchProjectAc.class, null);
        AppDriver.settle(form);
        // Tested first, with nothing filled in: a missing picture is the first thing 提交 reports.
        assertFalse(form.isFinishing()); // company certification passed
        submit(form);
        assertEquals("请上传项目图片", AppDriver.toast());
        addPicture(form, false, 0xff336699);
        addPicture(form, true, 0); // a photo that does not decode adds nothing
        assertEquals(1, strip(form).getAdapter().getCount());
        type(form, R.id.et_project_name, "顶针集采");
        type(form, R.id.et_shuom, "顶针");
        // Seven digits is too short. Every field the phone check follows is filled, so the phone
        // is what gets refused.
        type(form, R.id.et_contact_number, "1380000");
        type(form, R.id.et_financing, "3");
        type(form, R.id.et_total_day, "20");
        AppDriver.click(form.findViewById(R.id.ll_start_time));
        // OK without moving the picker accepts its preset date.
        AppDriver.click(AppDriver.dialog().findViewById(R.id.dialog_btn_ok));
        submit(form);
        assertEquals("请填写正确的联系电话", AppDriver.toast());
        type(form, R.id.et_contact_number, "13800000002");
        ((CheckBox) form.findViewById(R.id.cb_user_agreement)).setChecked(false);
        // submit() would tick the box again, so the tap is made directly, which leaves the
        // agreement dialog open.
        AppDriver.click(form.findViewById(R.id.tv_submit));
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("请先同意《易启配服务协议》"));
        AppDriver.dialog().dismiss();
        submit(form);
        // Pictures, phone and agreement pass now; with no package set the form refuses and stays
        // open.
        assertEquals("请先设置您的套餐", AppDriver.toast());
        assertFalse(form.isFinishing());

        // at most 9 pictures: 📷 then only says so
        for (int i = 1; i < 9; i++) {
            // Eight more pictures in distinct near-black colours join the one already there,
            // alternating the second argument, for the nine allowed.
            addPicture(form, i % 2 == 0, 0xff000000 + i);
        }
        assertEquals(9, strip(form).getAdapter().getCount());
        // Drains the intents recorded so far, so the check after the 📷 tap sees only what that tap
        // asked for.
        while (AppDriver.nextIntent() != null) {
            // forget the screens asked for so far
        }
        AppDriver.click(form.findViewById(R.id.iv_camera));
        assertEquals("最多上传9张图片", AppDriver.toast());
        assertNull(AppDriver.nextIntent());
    }

    @Test
    public void editingKeepsServerPicturesChecksTheFormAndSendsTheId() throws Exception {
        LaunchKit.phone();
        // One copy of project 5. LaunchTabTest shows project 5 among the refused projects of
        // 13800000001, so the copy is opened from page 4 of that account.
        int id = AppDriver.SERVER.copyProject(5, 1).get(0);
        try {
            JsonObject before = detail(id);
            AppDriver.login("13800000001");
            MainActivity main = LaunchTabTest.launchTab();
            LaunchTabTest.tap(main, R.id.indicator_nothrough);
            // LaunchKit.row finds the row bound to the copy's id; its tv_cell opens the form in
            // edit mode.
            AppDriver.click(LaunchKit.row(list(main, 4), id).findViewById(R.id.tv_cell));
            LaunchProjectAc form = AppDriver.next();
            AppDriver.settle(form);
            List<String> texts = AppDriver.texts(form.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("修改项目") && texts.contains("塑料水杯模具") && texts.contains("双色水杯模具。"));
            assertTrue(((RadioButton) form.findViewById(R.id.rb_moju)).isChecked());
            // Shown in the same ten-thousand units the form takes in.
            assertEquals("5.0", text(form, R.id.et_financing));
            assertEquals("15", text(form, R.id.et_total_day));
            assertEquals("1个套餐", text(form, R.id.tv_package_num));
            assertEquals(before.get("up_line").getAsString(), text(form, R.id.tv_start_time));
            assertEquals(1, strip(form).getAdapter().getCount());

            // only server pictures: the form's checks still come first
            type(form, R.id.et_financing, "");
            submit(form);
            assertEquals("请填写融资金额", AppDriver.toast());
            assertFalse(form.isFinishing());

            type(form, R.id.et_financing, "6");
            addPicture(form, false, 0xff449944);
            submit(form);
            AppDriver.waitFor(form::isFinishing);
            assertEquals("提交成功，请等待审核！", AppDriver.toast());
            JsonObject after = detail(id);
            assertEquals(16, after.get("status").getAsInt());
            // 6 is sent as 60000, the same scale as 12.5 becoming 125000 in the first test.
            assertEquals(60000, after.get("financing_number").getAsDouble(), 0);
            assertEquals(before.get("up_line"), after.get("up_line"));
            JsonArray pics = after.getAsJsonArray("pics");
            assertEquals(2, pics.size());
            // The server's picture keeps its place first and is not uploaded again; the new local
            // picture is uploaded and appended second.
            assertEquals(before.getAsJsonArray("pics").get(0), pics.get(0));
            assertTrue(isJpeg(pics.get(1).getAsString()));
        } finally {
            AppDriver.SERVER.removeProjects(Collections.singletonList(id));
        }
    }
}
