/*
 * Tests the menu reached from the stopwatch screen, and holds the helpers the other screen tests
 * import statically. openMenu touches the main screen to reveal the option button. open and
 * started tap a control, check the recorded intent's target and build that activity. choose, text
 * and answerYes drive the app's own list and message dialogs through ShadowDialog's latest dialog.
 * The test opens every menu destination and walks the record-audio permission through a denial and
 * then a grant.
 */
package com.meltero.nosnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The menu reached from MainActivity's option button; helpers for the other screen tests. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** A touch on the stopwatch screen shows the option button; it opens the menu. */
    static MenuList openMenu(MainActivity main) {
        // The down time and event time are the same uptime, which makes the event a fresh press;
        // coordinates 10,10 fall inside the screen.
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return open(main, R.id.button_option, MenuList.class);
    }

    /** Taps a button and starts the screen it asks for, with the app's own intent. */
    static <T extends Activity> T open(Activity from, int button, Class<T> cls) {
        return open(from, from.findViewById(button), cls);
    }

    static <T extends Activity> T open(Activity from, View button, Class<T> cls) {
        button.performClick();
        return started(from, cls);
    }

    static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Comparing class names catches a tap that asked for the wrong screen before anything is
        // built; a tap that started nothing fails with a NullPointerException.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup() runs create, start, resume and the first layout, so the returned activity's
        // views exist and are measured.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** A control near the top of a screen lies within the window, as the user sees it. */
    static void assertShown(Activity a, int id) {
        // Layout passes still queued on the main looper run first; otherwise height and position
        // can still read zero.
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int bottom = a.getWindow().getDecorView().getHeight();
        assertTrue("not on screen: height " + v.getHeight() + ", top " + at[1] + " of " + bottom,
                v.getHeight() > 0 && at[1] < bottom);
    }

    /** Taps a settings button, then row `row` of the OriginalList it opens. */
    static void choose(Activity a, int button, int row) {
        a.findViewById(button).performClick();
        // Rows of the list dialog carry their item index as id, so the row argument is also the
        // item's position in the stored list.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of a view in an activity or dialog (OriginalTextMessage: org_title, org_msg). */
    static String text(Object where, int id) {
        // Dialog and Activity share no findViewById, so the object's type decides which one is
        // called; anything else fails the cast.
        View v = where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((Activity) where).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps YES (org_btn0) on the latest OriginalTextMessage after checking its text. */
    static void answerYes(int textView, int message) {
        // Only the most recent dialog is checked, so the tap that should open it must come right
        // before this call.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(str(message), text(d, textView));
        // org_btn0 is the agreeing answer; the stopwatch tests use org_btn1 for the refusing one.
        // The looper is then drained so the dialog's effects are visible.
        d.findViewById(R.id.org_btn0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuButtonsStartTheirScreensAndClapControlAsksForTheMic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MenuList menu = openMenu(Host.start().get());
        assertShown(menu, R.id.button_system_setting);

        // Free edition: purchase button and banner are shown.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_purchase).getVisibility());
        // The purchase button and the banner are both visible in the free edition.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ad).getVisibility());

        open(menu, R.id.button_system_setting, SystemSetting.class);
        open(menu, R.id.button_read_the_time, LapList.class);
        open(menu, R.id.button_information, Information.class);
        open(menu, R.id.button_customize, Customize.class);
        open(menu, R.id.button_purchase, ComparisonTable.class);

        // Without RECORD_AUDIO nothing opens; the permission is asked and a denial explains.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        menu.findViewById(R.id.button_clap_control_setting).performClick();
        // The permission request itself is recorded as a started intent with no component, so a
        // null component shows that no screen opened.
        assertNull(shadowOf(menu).getNextStartedActivity().getComponent()); // the permission request
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // No explanation appears before the result arrives.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Robolectric does not answer permission requests, so the denial is delivered by calling
        // the callback with the recorded request code.
        menu.onRequestPermissionsResult(shadowOf(menu).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.permission_error), shadowOf(denied).getTitle().toString());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, the same button opens ClapLevelAdjust directly.
        open(menu, R.id.button_clap_control_setting, ClapLevelAdjust.class);
    }
}
