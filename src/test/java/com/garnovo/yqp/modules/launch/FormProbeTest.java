package com.garnovo.yqp.modules.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormProbeTest {
    static File jpeg(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        return f;
    }

    public static class Media extends android.content.ContentProvider {
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle b = new android.os.Bundle(); b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg))); return b; }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.Robolectric.setupContentProvider(Media.class, "media");
        AppDriver.login("13800000001");
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.indicateor_launch));
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.tv_launch));
        AppDriver.settle(main);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        System.out.println("NEXT " + i + " toast=" + AppDriver.toast());
        LaunchProjectAc ac = AppDriver.next();
        AppDriver.settle(ac);
        View root = ac.getWindow().getDecorView();
        System.out.println("F1 " + AppDriver.texts(root));
        ((EditText) ac.findViewById(R.id.et_project_name)).setText("探针项目");
        AppDriver.click(ac.findViewById(R.id.rb_jicai));
        ((EditText) ac.findViewById(R.id.et_shuom)).setText("说明文字");
        ((EditText) ac.findViewById(R.id.et_financing)).setText("12.5");
        ((EditText) ac.findViewById(R.id.et_total_day)).setText("30");
        // date
        AppDriver.click(ac.findViewById(R.id.ll_start_time));
        Dialog d = AppDriver.dialog();
        System.out.println("DATE dialog " + (d == null ? null : AppDriver.texts(d.getWindow().getDecorView())));
        AppDriver.click(d.findViewById(R.id.dialog_btn_ok));
        System.out.println("DATE " + ((android.widget.TextView) ac.findViewById(R.id.tv_start_time)).getText());
        // gallery picture
        System.out.println("SD " + Environment.getExternalStorageState() + " " + Environment.getExternalStorageDirectory());
        AppDriver.click(ac.findViewById(R.id.iv_camera));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("POP " + (pop == null ? null : AppDriver.texts(pop.getContentView()) + " showing=" + pop.isShowing()));
        AppDriver.click(pop.getContentView().findViewById(R.id.tv_pop_photo));
        Intent gi = AppDriver.nextIntent();
        System.out.println("GALLERY " + gi);
        File g = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick1.jpg"), 0xff2266aa);
        shadowOf(ac).receiveResult(gi, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(g)));
        AppDriver.waitFor(() -> true);
        // camera
        AppDriver.click(ac.findViewById(R.id.iv_camera));
        AppDriver.click(pop.getContentView().findViewById(R.id.tv_pop_camera));
        Intent ci = AppDriver.nextIntent();
        System.out.println("CAMERA " + ci + " out=" + ci.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Uri out = ci.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()), 0xffaa6622);
        shadowOf(ac).receiveResult(ci, Activity.RESULT_OK, null);
        AppDriver.waitFor(() -> true);
        View lv = ac.findViewById(R.id.lv_pics);
        System.out.println("PICS vis=" + lv.getVisibility() + " count=" + ((android.widget.AdapterView) lv).getAdapter().getCount());
        // packages
        AppDriver.click(ac.findViewById(R.id.ll_package));
        SchemeModifyActivity sm = AppDriver.next();
        AppDriver.settle(sm);
        View sroot = sm.getWindow().getDecorView();
        System.out.println("S1 " + AppDriver.texts(sroot));
        ListView lsc = (ListView) sm.findViewById(R.id.lv_sc);
        System.out.println("S rows=" + lsc.getChildCount() + " adapter=" + lsc.getAdapter().getCount());
        View row = lsc.getAdapter().getView(0, null, lsc);
        System.out.println("ROW " + AppDriver.texts(row));
        ((EditText) lsc.getChildAt(0).findViewById(R.id.et_price)).setText("5000");
        ((EditText) lsc.getChildAt(0).findViewById(R.id.et_summary)).setText("一份");
        AppDriver.click(sm.findViewById(R.id.iv_add_sc));
        System.out.println("ADD toast=" + AppDriver.toast());
        AppDriver.click(lsc.getChildAt(0).findViewById(R.id.iv_pic));
        Intent pi = AppDriver.nextIntent();
        System.out.println("PICKER " + pi);
        ImageItem it = new ImageItem();
        it.path = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick2.jpg"), 0xff22aa66).getPath();
        ArrayList<ImageItem> items = new ArrayList<>(); items.add(it);
        shadowOf(sm).receiveResult(pi, 104, new Intent().putExtra("extra_result_items", items));
        AppDriver.waitFor(() -> lsc.getChildAt(0) != null && ((com.garnovo.yqp.model.ProjectDetailModel.SchemeBean) lsc.getAdapter().getItem(0)).getPic() != null);
        System.out.println("PIC " + ((com.garnovo.yqp.model.ProjectDetailModel.SchemeBean) lsc.getAdapter().getItem(0)).getPic() + " toast=" + AppDriver.toast());
        AppDriver.click(sm.findViewById(R.id.iv_add_sc));
        System.out.println("S2 rows=" + lsc.getAdapter().getCount() + " " + AppDriver.texts(sroot));
        AppDriver.click(sm.findViewById(R.id.ll_model_title_right));
        System.out.println("SAVE toast=" + AppDriver.toast() + " finishing=" + sm.isFinishing());
        // remove the empty second row: no delete? just fill it
        if (!sm.isFinishing()) {
            ((EditText) lsc.getChildAt(1).findViewById(R.id.et_price)).setText("9000");
            ((EditText) lsc.getChildAt(1).findViewById(R.id.et_summary)).setText("两份");
            AppDriver.click(lsc.getChildAt(1).findViewById(R.id.iv_pic));
            pi = AppDriver.nextIntent();
            shadowOf(sm).receiveResult(pi, 104, new Intent().putExtra("extra_result_items", items));
            AppDriver.waitFor(() -> ((com.garnovo.yqp.model.ProjectDetailModel.SchemeBean) lsc.getAdapter().getItem(1)).getPic() != null);
            AppDriver.idleFor(500);
            AppDriver.click(sm.findViewById(R.id.ll_model_title_right));
            System.out.println("SAVE2 toast=" + AppDriver.toast() + " finishing=" + sm.isFinishing());
        }
        AppDriver.returnResult(sm, ac, LaunchProjectAc.CODE_PACKAGE_SET);
        System.out.println("F2 " + AppDriver.texts(root));
        ((CheckBox) ac.findViewById(R.id.cb_user_agreement)).setChecked(true);
        AppDriver.click(ac.findViewById(R.id.tv_submit));
        AppDriver.waitFor(ac::isFinishing);
        System.out.println("SUBMIT toast=" + AppDriver.toast() + " finishing=" + ac.isFinishing() + " rc=" + shadowOf(ac).getResultCode());
        AppDriver.returnResult(ac, main, 272);
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.indicator_audit));
        AppDriver.settle(main);
        System.out.println("TAB " + AppDriver.texts(main.getWindow().getDecorView()));
    }
}
