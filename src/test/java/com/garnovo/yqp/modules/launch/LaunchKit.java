/*
 * Test helpers shared by the launch tests, with Media standing in for the phone's media store.
 * phone must run first: it mounts external storage, empties Media.pictures and registers Media,
 * which addPicture and pickInPicker then rely on. The jpeg methods write small real images that
 * addPicture returns as camera or gallery answers and pickInPicker places in the picker's gallery.
 * list, rows, row and footer read the launch tab's pager lists through their adapters. detail and
 * isJpeg query the test server over HTTP.
 */
package com.garnovo.yqp.modules.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the launch tests share: a phone with an SD card and a media store, pictures, the tab's lists, the server's view. */
final class LaunchKit {
    /**
     * No instances; everything is static.
     */
    private LaunchKit() {
    }

    /** The phone's media store: hands the camera the file it asked for; lists the gallery's pictures. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared across tests: phone empties it, and pickInPicker inserts at index 0 so
         * the newest picture is first.
         */
        static final List<String> pictures = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Whatever columns, selection or order are asked for, the cursor has only the DATA
            // column with one row per stored path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : pictures) cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The remaining operations do nothing and report no change.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.pictures.clear();
        // Registered under the authority "media", the one MediaStore uris use, so the app's media
        // calls reach this provider.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Writes a real small JPEG. */
    static File jpeg(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        // A 64 by 48 bitmap filled with the one color and compressed at JPEG quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File jpeg(int color) throws IOException {
        // The file is named after the color, so the same color overwrites the same file. A
        // negative int color such as -65536 gives dcim/-65536.jpg.
        return jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dcim/" + color + ".jpg"), color);
    }

    /** Taps the form's 📷, then 拍照 or 从相册选择, and answers as the camera (color 0: it saved no picture) or the gallery. */
    static void addPicture(LaunchProjectAc ac, boolean camera, int color) throws IOException {
        long second = System.currentTimeMillis() / 1000; // a person takes a moment; copies are named by the second
        // Blocks until the wall-clock second changes, so two pictures added back to back get
        // copies with different second-based names.
        AppDriver.waitFor(() -> System.currentTimeMillis() / 1000 != second);
        AppDriver.click(ac.findViewById(R.id.iv_camera));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppDriver.click(pop.getContentView().findViewById(camera ? R.id.tv_pop_camera : R.id.tv_pop_photo));
        // The intent the form started for a result; in the camera case its EXTRA_OUTPUT uri tells
        // where the picture must be written.
        Intent asked = shadowOf(ac).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        // Three answers: the camera with a color writes the JPEG at the asked path and returns no
        // data; the camera with color 0 writes nothing; the gallery returns a new JPEG's uri as
        // data.
        if (camera && color != 0) {
            jpeg(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
        } else if (!camera) {
            answer.setData(Uri.fromFile(jpeg(color)));
        }
        shadowOf(ac).receiveResult(asked, Activity.RESULT_OK, answer);
        AppDriver.waitFor(() -> true);
    }

    /** Picks a new picture, the gallery's first, in the image picker that the app opened. */
    static void pickInPicker(Activity from, int color) throws IOException {
        Media.pictures.add(0, jpeg(color).getPath());
        ImageGridActivity picker = AppDriver.next();
        // The picker's grid is taken as the first child of its content view.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The click uses a freshly made view for position 0 with id 0, the picture just added at
        // the top.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The result reaches from as the answer to request 0x0110, which must match the code used
        // when the picker was opened.
        AppDriver.returnResult(picker, from, 0x0110);
    }

    static AdapterView<?> strip(Activity form) {
        return (AdapterView<?>) form.findViewById(R.id.lv_pics);
    }

    /** The list of the launch tab's page (0 进行中 .. 4 未通过). */
    static ListView list(Activity main, int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_launch);
        // The list is reached through the fragment the adapter returns for the page; if that
        // fragment has no view yet, this throws NullPointerException.
        return (ListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_project);
    }

    static List<ProjectModel.ListEntity> rows(ListView list) {
        List<ProjectModel.ListEntity> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items of any other type are skipped.
            if (list.getAdapter().getItem(i) instanceof ProjectModel.ListEntity) {
                out.add((ProjectModel.ListEntity) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /** The row of a project, as the list shows it. */
    static View row(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ProjectModel.ListEntity && ((ProjectModel.ListEntity) item).getId() == id) {
                // A fresh view is built from the adapter with no convertView, so a row can be
                // returned even when it is not laid out; null means no row has that id.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** The list's load-more footer. */
    static View footer(ListView list) {
        // The last adapter position is taken as the footer, and its first child is returned.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    /** What the server holds for a project (project_detail needs no login). */
    static JsonObject detail(int id) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.SERVER.getPort()
                + "/api/index/project_detail").openConnection();
        // Enabling output turns the request into a POST whose multipart body, with boundary L,
        // carries only the id field.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=L");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--L\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + id + "\r\n--L--\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // A non-success status makes getInputStream throw IOException; otherwise the reply's
            // data object is returned.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data");
        }
    }

    static boolean isJpeg(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Checks for the JPEG start-of-image bytes FF D8; the second byte is read only if the
            // first matches.
            return in.read() == 0xFF && in.read() == 0xD8;
        }
    }
}
