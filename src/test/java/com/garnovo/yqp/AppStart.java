package com.garnovo.yqp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as Android does it, against the server replacement: the manifest's launcher
 * activity runs through its splash to the next screen. Each screen is drawn to target/screens and
 * its texts are printed. Run: mvn test -Dtest=AppStart (-Dandroid.ver=9.9.9 announces an update).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String ver = System.getProperty("android.ver");
        if (ver != null) {
            AppDriver.SERVER.setAndroidVer(ver);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = AppDriver.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        show(screen.getWindow().getDecorView(), "1-" + screen.getClass().getSimpleName());
        AppDriver.idleFor(3000);
        AppDriver.waitFor(() -> AppDriver.dialog() != null || shadowOf(app).peekNextStartedActivity() != null);
        Dialog dialog = AppDriver.dialog();
        if (dialog != null) {
            show(dialog.getWindow().getDecorView(), "2-dialog");
            return;
        }
        screen = AppDriver.next();
        AppDriver.settle(screen);
        show(screen.getWindow().getDecorView(), "2-" + screen.getClass().getSimpleName());
    }

    private static void show(View root, String name) {
        AppDriver.shot(root, name);
        System.out.println("== " + name + ": " + String.join(" | ", AppDriver.texts(root)));
    }
}
