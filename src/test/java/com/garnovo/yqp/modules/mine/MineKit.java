package com.garnovo.yqp.modules.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.server.FakeServer;
import com.garnovo.yqp.view.wheel.widget.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the mine tests share: pop-ups, photos from the gallery or the camera, lists, the server's API. */
final class MineKit {
    private static long lastPick;

    private MineKit() {
    }

    /** The topmost window: a pop-up while one shows. */
    static View top() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** A tap above the pop-up (on the screen behind it): the pop-up closes. */
    static void tapOutside() {
        top().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, -10, 0));
        AppDriver.waitFor(() -> true);
    }

    static String text(Activity ac, int id) {
        View view = ac.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** Opens the location pop-up, turns the wheels to 广东省 深圳市 and closes it. */
    static void location(Activity ac) {
        shadowOf(ac).setCurrentFocus(ac.findViewById(R.id.tv_location)); // the focus Android keeps on a screen
        AppDriver.click(ac.findViewById(R.id.tv_location));
        ((WheelView) MineKit.top().findViewById(R.id.wv_province)).setCurrentItem(18);
        ((WheelView) MineKit.top().findViewById(R.id.wv_city)).setCurrentItem(2);
        MineKit.tapOutside();
        org.junit.Assert.assertEquals("广东省 - 深圳市", text(ac, R.id.tv_location));
    }

    static File jpeg(File file, int w, int h) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Taps trigger, then 拍照 or 相册, and answers as the camera (a w x h JPEG in the file it was given) or the
     * gallery (a content Uri); a second after the last pick, as a person picks (the app names its copies by the second).
     */
    static void pick(Activity ac, int trigger, boolean camera, int w, int h) throws IOException {
        AppDriver.waitFor(() -> System.currentTimeMillis() / 1000 > lastPick / 1000);
        AppDriver.click(ac.findViewById(trigger));
        if (camera) {
            Robolectric.setupContentProvider(MediaScanner.class, "media");
        }
        AppDriver.click(top().findViewById(camera ? R.id.tv_pic_selector_camera : R.id.tv_pic_selector_gallery));
        Intent asked = shadowOf(ac).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        if (camera) {
            jpeg(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), w, h);
        } else {
            answer.setData(Uri.parse("content://media/external/images/media/" + w + h));
            File file = jpeg(new File(ac.getFilesDir(), "gallery/" + w + "x" + h + ".jpg"), w, h);
            shadowOf(ac.getContentResolver()).registerInputStream(answer.getData(), new FileInputStream(file));
        }
        shadowOf(ac).receiveResult(asked, Activity.RESULT_OK, answer);
        AppDriver.waitFor(() -> true);
        lastPick = System.currentTimeMillis();
    }

    /** Stand-in for the device's media scanner, which Android asks when an app gives the camera a file Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Pulls the list down past its header and lets go (the answer is not awaited). */
    /** A server of its own, seeded with these users, projects and help rows; the app talks to it. */
    static FakeServer server(String users, String projects, String help) throws IOException {
        File seed = File.createTempFile("mine-seed", ".json");
        try {
            Files.write(seed.toPath(), ("{\"version\":{},\"users\":[" + users + "],\"projects\":[" + projects
                    + "],\"orders\":[],\"ads\":[],\"help\":[" + help + "],\"pages\":{},\"images\":{}}").getBytes(StandardCharsets.UTF_8));
            FakeServer server = FakeServer.start(0, seed.getPath());
            AppConfig.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/api/index/";
            AppConfig.CHAT_WEB_SOCKET_SERVER = "ws://127.0.0.1:" + server.getChatPort();
            return server;
        } finally {
            seed.delete();
        }
    }

    static void pull(ListView list) {
        int[] ys = {100, 150, 200, 800, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 100, ys[i], 0));
        }
    }

    /** The texts of the list's pull-to-refresh header. */
    static List<String> header(ListView list) {
        return AppDriver.texts(list.getAdapter().getView(0, null, list));
    }

    /** The items of a list's adapter, without its header and footer. */
    @SuppressWarnings("unchecked")
    static <T> List<T> items(ListView list) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && !(item instanceof View)) {
                out.add((T) item);
            }
        }
        return out;
    }

    /** Whether the image view shows a picture loaded from the network. */
    static boolean shown(Activity ac, int id) {
        return ((ImageView) ac.findViewById(id)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
    }

    /** The data of the server's reply to an action, sent as the app sends it, with the logged-in session. */
    static JsonObject api(String action, String... kv) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.SERVER.getPort()
                + "/api/index/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=MINE");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length + 2; i += 2) {
            body.append("--MINE\r\nContent-Disposition: form-data; name=\"").append(i < kv.length ? kv[i] : "sessionid")
                    .append("\"\r\n\r\n").append(i < kv.length ? kv[i + 1] : LoginManager.getLogin().sessionid).append("\r\n");
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write((body + "--MINE--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** The sizes ("WxH") of the pictures that the URLs under these keys serve. */
    static String sizes(JsonObject data, String... keys) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            try (InputStream in = new URL(data.get(key).getAsString()).openStream()) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, o);
                out.append(out.length() > 0 ? " " : "").append(o.outWidth).append("x").append(o.outHeight);
            }
        }
        return out.toString();
    }
}
