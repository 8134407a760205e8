package com.garnovo.yqp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.server.AppRunner;
import com.garnovo.yqp.server.FakeServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as a person would, against the server replacement.
 */
public final class AppDriver {
    public static final FakeServer SERVER = AppRunner.SERVER;

    private AppDriver() {
    }

    /** Runs the main looper, giving the network real time, until cond holds; false after 15 s. */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps a view and runs what the tap posts. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts, countdowns). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs steps while every API request gets this HTTP code and body, as a server might answer. */
    public static void replying(int code, String body, Runnable steps) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] buffer = new byte[8192];
            while (ex.getRequestBody().read(buffer) != -1) {
                // the form is not read
            }
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String base = AppConfig.BASE_URL;
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/index/";
        try {
            steps.run();
        } finally {
            AppConfig.BASE_URL = base;
            server.stop(0);
        }
    }

    /** Waits until the screen's requests, and those of its fragments, are all answered. */
    public static void settle(Activity ac) {
        waitFor(() -> quiet(ac));
    }

    private static boolean quiet(Activity ac) {
        if (ac instanceof BaseAc && ((BaseAc) ac).isRequesting) {
            return false;
        }
        return !(ac instanceof FragmentActivity) || quiet(((FragmentActivity) ac).getSupportFragmentManager().getFragments());
    }

    private static boolean quiet(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof BaseFg && ((BaseFg) f).isRequesting
                    || f.isAdded() && !quiet(f.getChildFragmentManager().getFragments())) {
                return false;
            }
        }
        return true;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app asked Android to start, or null. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates and shows the next activity the app asks to start; null when it asks for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextIntent();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Hands the result of a finished screen back to the screen that asked for it. */
    public static void returnResult(Activity from, Activity to, int requestCode) {
        Intent request = new Intent(to, from.getClass());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitFor(() -> true);
    }

    /** Gives the device a phone: READ_PHONE_STATE granted and an IMEI, which set_token sends. */
    public static void phone() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
    }

    /** Logs in through LoginAc with the SMS code that the server made; the login screen closes. */
    public static LoginAc login(String mobile) {
        return login(start(LoginAc.class, null), mobile);
    }

    /** Logs in on a LoginAc that the app opened (e.g. from next()); the login screen closes. */
    public static LoginAc login(LoginAc login, String mobile) {
        phone();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(mobile);
        login.findViewById(R.id.tv_sms_code).performClick();
        settle(login);
        ((EditText) login.findViewById(R.id.et_login_sms_code)).setText(SERVER.lastAuthCode(mobile));
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.btn_confrm).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    /** The text of the latest toast, plain or with the app's own toast view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView message = (TextView) toast.getView().findViewById(R.id.toaskMessage);
            if (message != null) {
                return message.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts that a person sees under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first visible view under root that shows exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Draws a window's views into target/screens/name.png. */
    public static void shot(View root, String name) {
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
