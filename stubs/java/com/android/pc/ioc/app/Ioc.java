// Replacement for android-pc-ioc's Ioc: hooks every activity's creation to inject its layout, views, click methods and @InjectInit.
package com.android.pc.ioc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.util.Handler_Inject;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class Ioc {
    private static final Ioc ioc = new Ioc();

    public static Ioc getIoc() {
        return ioc;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private final Set<Activity> injected = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Runs inside super.onCreate. An activity without @InjectLayer sets its own content
                // view after that, so it is injected when it first starts.
                if (activity.getClass().isAnnotationPresent(InjectLayer.class)) {
                    injected.add(activity);
                    Handler_Inject.injectActivity(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (injected.add(activity)) {
                    Handler_Inject.injectActivity(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
