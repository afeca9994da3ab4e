/*
 * Opens the Information screen from the stopwatch through the menu, then checks its text, its
 * video and review buttons, and that ReadTheTime starts with its own layout. Each test begins from
 * Host.reset(), so storage and singletons left by one test do not reach the next.
 */
package com.meltero.nosnow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** Information and ReadTheTime. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void informationShowsVersionAndRunsItsButtons() throws Exception {
        MenuList menu = MenuTest.openMenu(Host.start().get());
        menu.findViewById(R.id.button_information).performClick();
        // Robolectric records the intent the menu asked for instead of launching it, so that
        // intent is replayed here into a built and resumed activity.
        Information info = Robolectric.buildActivity(Information.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        MenuTest.assertShown(info, R.id.button_how_to_use);

        String text = ((TextView) info.findViewById(R.id.text_view_information)).getText().toString();
        // The version and notice lines are fixed text placed between the app name and the edition
        // string, each ended by a newline.
        assertEquals(info.getString(R.string.app_name) + "\nVERSION:1.0\n(C) SAMPLE STUDIO\n"
                + info.getString(R.string.FREE_VERSION), text);

        info.findViewById(R.id.button_how_to_use).performClick();
        Intent video = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video opens in the package the intent names, not in whatever app the system would
        // choose.
        assertEquals("com.google.android.youtube", video.getPackage());
        assertEquals(Uri.parse("https://www.youtube.com/playlist?list=PLACEHOLDER_PLAYLIST_ID"), video.getData());

        info.findViewById(R.id.button_rate_this_app).performClick();
        // Idling the main looper runs whatever the rate tap posted before the log entries under
        // the review tag are counted; exactly one entry means one request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("requestInAppReview()").size());
        assertFalse(BillingOperation.getInstance().isPaid());
    }

    @Test
    public void readTheTimeOpensWithItsLayout() {
        ReadTheTime screen = Robolectric.buildActivity(ReadTheTime.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadTheTime.class)).setup().get();
        // android.R.id.content wraps the inflated layout as its first child, and that layout's own
        // first child must be a text view showing the SETTINGS string.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.SETTINGS), ((TextView) root.getChildAt(0)).getText().toString());
    }
}
