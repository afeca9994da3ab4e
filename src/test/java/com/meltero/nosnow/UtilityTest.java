/*
 * Checks Utility's dialog helpers, view intents, button animation and locale label against
 * Robolectric shadows, plus the two static callback holders. Intents are taken from the activity's
 * started-activity queue in the order they were started, and the locale test changes the JVM-wide
 * default, so it restores it.
 */
package com.meltero.nosnow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.animation.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import java.util.*;

/** Utility's dialogs, intents, animation and locale label, and the two callbacks. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Wraps only the most recently shown dialog, so it must be read right after the Utility call
     * that opened it.
     */
    static ShadowAlertDialog latest() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void utilityOpensItsDialogsIntentsAndAnimation() {
        Utility.showMessage(activity, R.string.TIME_SIGNAL, R.string.FREE_FUNCTION_LIMIT);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Time signal", latest().getTitle());
        assertEquals(activity.getString(R.string.FREE_FUNCTION_LIMIT), latest().getMessage().toString());
        // The plain message dialog cannot be cancelled by back or an outside touch.
        assertFalse(latest().isCancelable());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's dismissal is posted to the main looper, so it must idle before isShowing
        // turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        // The caller's builder already holds buttons or items.
        Utility.openConfirm(activity, new AlertDialog.Builder(activity).setPositiveButton("Y", null),
                R.string.SAVE, R.string.CONFIRM_SOUND_OFF);
        assertEquals(activity.getString(R.string.CONFIRM_SOUND_OFF), latest().getMessage().toString());
        // Unlike showMessage, the confirm, radio and list dialogs can be cancelled.
        assertTrue(latest().isCancelable());
        Utility.openRadio(activity, new AlertDialog.Builder(activity).setSingleChoiceItems(
                new String[] {"a", "b"}, 1, null), R.string.ORIENTATION, 0, 1);
        assertEquals("Screen orientation", latest().getTitle());
        assertTrue(latest().isCancelable());
        Utility.openList(activity, new AlertDialog.Builder(activity).setItems(new String[] {"x", "y"}, null), R.string.CLAP_CONTROL);
        assertEquals("Clap control", latest().getTitle());
        assertTrue(latest().isCancelable() && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Utility.openWeb(activity, "https://example.com/a");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // openWeb starts a plain ACTION_VIEW on exactly the URL it is given.
        assertEquals(Uri.parse("https://example.com/a"), web.getData());
        Utility.openYoutubeVideo(activity, "abc");
        Intent video = shadowOf(activity).getNextStartedActivity();
        // The video id goes both into a vnd.youtube URI and into a VIDEO_ID extra.
        assertEquals(Uri.parse("vnd.youtube:abc"), video.getData());
        assertEquals("abc", video.getStringExtra("VIDEO_ID"));

        View v = new View(activity);
        v.layout(0, 0, 100, 40);
        Utility.animateButton(v);
        Animation a = v.getAnimation();
        assertEquals(250, a.getDuration());
        Transformation t = new Transformation();
        // Sizing the animation to the 100 by 40 view puts its centre pivot at x 50, y 20.
        a.initialize(100, 40, 100, 40);
        a.getTransformation(0, t); // first frame: 90% around the centre
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(0.9f, m[0], 1e-4);
        // Scaling by 0.9 about x 50 moves the left edge by 50 times 0.1, so the x translation is 5
        // while m[0] holds the 0.9 scale.
        assertEquals(5f, m[2], 1e-4);
    }

    @Test
    public void localeLabelFollowsTheDefaultLocale() {
        Locale saved = Locale.getDefault();
        try {
            // Each case is language, country and expected label: Japanese, English, simplified and
            // traditional Chinese, with Taiwan and Hong Kong sharing one label, and any other
            // locale, Singapore Chinese included, falling back to ja.
            String[][] cases = {{"ja", "JP", "日本語"}, {"en", "US", "英語"}, {"zh", "CN", "簡体字"},
                    {"zh", "TW", "繁体字"}, {"zh", "HK", "繁体字"}, {"zh", "SG", "ja"}, {"fr", "FR", "ja"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[0] + "_" + c[1], c[2], Utility.getLocaleId());
            }
        } finally {
            // Restores the saved default so the last locale set in the loop does not leak into
            // later tests.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void callbacksReachTheRegisteredOneOrAreDropped() {
        List<String> calls = new ArrayList<>();
        OriginalListCallback.setCallback(null);
        OriginalTextMessageCallback.setCallback(null);
        // With no callback registered, both calls are dropped without throwing and add nothing to
        // calls.
        OriginalListCallback.call(1, 2); // dropped
        OriginalTextMessageCallback.call(3, 4);
        OriginalListCallback.setCallback((r, w) -> calls.add("list " + r + w));
        OriginalTextMessageCallback.setCallback((r, w) -> calls.add("msg " + r + w));
        OriginalListCallback.call(5, 6);
        OriginalTextMessageCallback.call(7, 0);
        // Both arguments reach the registered callback unchanged and in order, as 56 and 70 show.
        assertEquals(List.of("list 56", "msg 70"), calls);
    }
}
