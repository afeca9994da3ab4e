/*
 * Test support shared by the suites. reset clears and reinitialises Storage between tests, and
 * registerTones and toneSource make the app's raw sounds playable by the shadow MediaPlayer. get
 * and set reach private fields anywhere up the class chain. start builds TimeCounter by hand,
 * registers its binder for bindService and launches the launcher activity; tests call reset in
 * setUp before start.
 */
package com.meltero.nosnow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        // field finds sp even though it is private, and a null owner is how a static field is set
        // by reflection.
        field(Storage.class, "sp").set(null, null);
        Storage.init(RuntimeEnvironment.getApplication());
    }

    /** Tells Robolectric's MediaPlayer about the app's raw tones, as a device knows its files. */
    static void registerTones() {
        for (int tone : new int[] {R.raw.beep, R.raw.countdown, R.raw.ready, R.raw.start})
            ShadowMediaPlayer.addMediaInfo(toneSource(tone), new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    static DataSource toneSource(int tone) {
        Application app = RuntimeEnvironment.getApplication();
        // The URI has the android.resource form with the package name and the numeric resource id,
        // matching how AudioPlayerTest registers the beep.
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + tone));
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // Searches each class up the chain, so fields declared private in a superclass are found;
        // only when Object is reached without a match does the last NoSuchFieldException escape.
        for (; ; cls = cls.getSuperclass()) {
            try {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (cls.getSuperclass() == null) throw e;
            }
        }
    }

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first activity that answers MAIN with LAUNCHER; if there is none, get(0)
        // throws.
        ResolveInfo info = found.get(0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Launches the app, binds TimeCounter and lets the main looper deliver the connection. */
    static ActivityController<MainActivity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, TimeCounter.class);
        // The service is created directly, and its onBind binder is registered under TimeCounter's
        // component, so the activity's bindService receives that binder.
        TimeCounter counter = Robolectric.buildService(TimeCounter.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimeCounter.class), counter.onBind(service));
        Intent intent = launcherIntent();
        @SuppressWarnings("unchecked")
        Class<MainActivity> cls = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Idling the main looper delivers the posted service connection before the controller is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
