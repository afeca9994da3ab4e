package com.meltero.nosnow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's part in a run: starts the app from its launcher intent and binds TimeCounter the way
 * Android would. Robolectric's bindService() creates no service, so the real service is built here
 * and its binder handed to the activity's connection.
 */
final class Host {
    private Host() {
    }

    /** Storage keeps the first test's preferences in a static field; each test starts afresh. */
    static void reset() throws Exception {
        Field sp = Storage.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, null);
        Storage.init(RuntimeEnvironment.getApplication());
    }

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Launches the app, binds TimeCounter and lets the main looper deliver the connection. */
    static ActivityController<MainActivity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, TimeCounter.class);
        TimeCounter counter = Robolectric.buildService(TimeCounter.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimeCounter.class), counter.onBind(service));
        Intent intent = launcherIntent();
        @SuppressWarnings("unchecked")
        Class<MainActivity> cls = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
