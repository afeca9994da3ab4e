/*
 * Tests the lap-log screens and the stored string they read. LapList lists saved logs newest first
 * and shares, opens and deletes them, while LapView shows one log's statistics, bars and ranks.
 * Logs are written through Utility.saveLaps and read back from Storage.LAP_LOGS, where each log is
 * title=laps with laps joined by '/', and logs are joined by '#' in save order. The helpers row,
 * texts and shared turn built views and sent intents into strings the tests can compare.
 */
package com.meltero.nosnow;

import static com.meltero.nosnow.MenuTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** LapList and LapView, and the saved-log rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LapLogTest {
    static final String DATE = "2024/05/06/07:08:09"; // the stopwatch's default title
    // TimeCounter's lap format: "total!split".
    static final List<String> RUN = Arrays.asList("00:00:01.00!00:00:01.00", "00:00:03.50!00:00:02.50");
    /**
     * Laps of 1, 2 and 1 seconds: the total is 4.00, the fastest 1.00, the slowest 2.00 and the
     * average 4.00 / 3, shown as 1.33.
     */
    static final List<String> RACE = Arrays.asList(
            "00:00:01.00!00:00:01.00", "00:00:03.00!00:00:02.00", "00:00:04.00!00:00:01.00");

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** Log i's row (its title, share and trash carry i as id): space, title, space, share, space, trash. */
    static ViewGroup row(LapList list, int i) {
        // The view with id i is found first, then its parent is taken, so child indexes follow the
        // javadoc: 1 is the title that opens the log, 3 shares it and 5 trashes it.
        return (ViewGroup) list.findViewById(R.id.linear_layout_lap_log_list).findViewById(i).getParent();
    }

    /** Non-empty texts under a view, in screen order, joined by '|'. */
    static String texts(View v) {
        // A TextView is a leaf and its text is returned even when empty; the caller drops empty
        // results.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // A separator goes only between non-empty parts, so children with no text, such as
                // spacers and icon buttons, leave no stray '|'.
                if (!t.isEmpty()) b.append(b.length() > 0 ? "|" : "").append(t);
            }
        return b.toString();
    }

    /** Taps a button and returns the text it sends (ACTION_SEND, text/plain). */
    static String shared(Activity a, View button) {
        button.performClick();
        // The send intent is read back from the shadow, since Robolectric records started
        // activities rather than running them.
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void lapListShowsSharesOpensAndDeletesLogs() throws Exception {
        MenuList menu = openMenu(Host.start().get());
        LapList list = open(menu, R.id.button_read_the_time, LapList.class);
        // With nothing saved, the list holds only the no-data message.
        assertTrue(texts(list.findViewById(R.id.linear_layout_lap_log_list)).contains(str(R.string.NO_LAP_DADA)));

        Utility.saveLaps(DATE, RUN);
        Utility.saveLaps("Walk", Arrays.asList("00:01:00.00!00:01:00.00"));
        list = open(menu, R.id.button_read_the_time, LapList.class);
        // Walk was saved second but is listed first, so the screen runs in reverse of storage
        // order.
        assertEquals("Walk|" + DATE, texts(list.findViewById(R.id.linear_layout_lap_log_list))); // newest first
        // Back on the list after a log: one banner for up to ten logs, as at first.
        LapList back = Robolectric.buildActivity(LapList.class).setup().pause().resume().get();
        // ad_views is read by reflection. A pause and resume must not add a second banner.
        assertEquals(1, ((List<?>) Host.get(back, "ad_views")).size());

        // Row ids are storage indexes, not screen positions: id 0 is the first log saved, DATE,
        // even though it is shown last. Its share text starts with the title, a blank line, and
        // then one line per lap with the number, total and split.
        assertTrue(shared(list, row(list, 0).getChildAt(3)).startsWith(
                DATE + "\r\n\r\n1  00:00:01.00  00:00:01.00\r\n2  00:00:03.50  00:00:02.50\r\n"));
        LapView view = open(list, row(list, 0).getChildAt(1), LapView.class);
        assertTrue(texts(view.findViewById(R.id.linear_layout_lap_view)).startsWith(DATE + "|"));

        // Trash on Walk: YES removes that log only, and the list is built again.
        row(list, 1).getChildAt(5).performClick();
        answerYes(R.id.org_title, R.string.DO_YOU_DELETE);
        // Walk's entry and its '#' are gone, leaving DATE's laps joined by '/' in the stored
        // format.
        assertEquals(DATE + "=" + String.join("/", RUN), Storage.readString(Storage.LAP_LOGS));
        // Deleting does not edit the rows in place. The list finishes and starts a fresh LapList,
        // which started() then builds from the new intent.
        assertTrue(list.isFinishing());
        list = started(list, LapList.class);
        assertEquals(DATE, texts(list.findViewById(R.id.linear_layout_lap_log_list)));
    }

    @Test
    public void lapViewShowsTheLogSharesAndDeletesIt() throws Exception {
        Utility.saveLaps("Other", Arrays.asList("00:00:05.00!00:00:05.00"));
        Utility.saveLaps("Race", RACE);
        LapList list = open(openMenu(Host.start().get()), R.id.button_read_the_time, LapList.class);
        // Race was saved second, so it has storage id 1 even though it is listed first.
        LapView view = open(list, row(list, 1).getChildAt(1), LapView.class);

        LinearLayout owner = view.findViewById(R.id.linear_layout_lap_view);
        String shown = texts(owner);
        assertTrue(shown, shown.startsWith("Race|" + str(R.string.NUMBER_OF_LAPS) + "|3|"
                + str(R.string.TOTAL_TIME) + "|00:00:04.00|" + str(R.string.FASTEST) + "|00:00:01.00|"
                + str(R.string.SLOWEST) + "|00:00:02.00|" + str(R.string.AVERAGE) + "|00:00:01.33|"));
        // A row per lap: number, total, lap and rank (equal laps share rank 1).
        assertTrue(shown, shown.endsWith("|1|00:00:01.00|00:00:01.00|1|2|00:00:03.00|00:00:02.00|3"
                + "|3|00:00:04.00|00:00:01.00|1"));
        // Each row's total bar runs against the log's total, its lap bar against the slowest lap.
        for (int i = 0; i < 3; i++) {
            // The three lap rows are the last three children of the layout.
            ViewGroup row = (ViewGroup) owner.getChildAt(owner.getChildCount() - 3 + i);
            ProgressBar total = (ProgressBar) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
            // Bars count in hundredths of a second. The total bar's maximum is the log's 4.00 s =
            // 400, and each row's progress is its running total: 100, 300, 400.
            assertEquals(400, total.getMax());
            assertEquals(new int[]{100, 300, 400}[i], total.getProgress());
            ProgressBar lap = (ProgressBar) ((ViewGroup) row.getChildAt(3)).getChildAt(0);
            // Lap bars are scaled to the slowest lap, 2.00 s = 200, so the laps of 1, 2 and 1 s
            // give 100, 200 and 100.
            assertEquals(200, lap.getMax());
            assertEquals(new int[]{100, 200, 100}[i], lap.getProgress());
        }

        ViewGroup head = (ViewGroup) owner.getChildAt(1); // space, title, share, trash
        assertTrue(shared(view, head.getChildAt(2)).startsWith("Race\r\n\r\n1  00:00:01.00  00:00:01.00\r\n"));
        head.getChildAt(3).performClick();
        answerYes(R.id.org_title, R.string.DO_YOU_DELETE);
        // Only Other remains, with no '#' left over.
        assertEquals("Other=00:00:05.00!00:00:05.00", Storage.readString(Storage.LAP_LOGS));
        assertTrue(view.isFinishing());
    }

    @Test
    public void savedLogFormatSurvivesSaveAndDelete() {
        // Deleting from empty storage leaves the empty string and raises nothing.
        Utility.deleteLapLog(0); // nothing stored
        assertEquals("", Storage.readString(Storage.LAP_LOGS));
        Utility.saveLaps(DATE, RUN);
        Utility.saveLaps("B", Arrays.asList("00:00:02.00!00:00:02.00"));
        Utility.saveLaps("C", RACE);
        String run = DATE + "=" + String.join("/", RUN), race = "C=" + String.join("/", RACE);
        // Each lap keeps its own '!' between total and split, so the three separators '!', '/' and
        // '#' nest without clashing.
        assertEquals(run + "#B=00:00:02.00!00:00:02.00#" + race, Storage.readString(Storage.LAP_LOGS));
        Utility.deleteLapLog(3); // out of range: unchanged
        // Removing a middle entry leaves its neighbours joined by a single '#'.
        Utility.deleteLapLog(1);
        assertEquals(run + "#" + race, Storage.readString(Storage.LAP_LOGS));
        Utility.deleteLapLog(0);
        assertEquals(race, Storage.readString(Storage.LAP_LOGS));
        Utility.deleteLapLog(0);
        // Deleting the last log leaves "", the same as fresh storage.
        assertEquals("", Storage.readString(Storage.LAP_LOGS));
    }

    @Test
    public void aggregateTakesTotalFromTheLastLapAndRanksTiesTogether() {
        Utility.saveLaps("Any", RUN);
        // LapView reads which log to show from a static index set before it starts. The activity
        // here is built only to reach its inner Aggregate and its time formatter.
        LapView.setLogIndex(0);
        LapView view = Robolectric.buildActivity(LapView.class).setup().get();
        // Laps 59:59.99, 0.50, 1.50, 0.50 across the hour.
        LapView.Aggregate a = view.new Aggregate(Arrays.asList("00:59:59.99!00:59:59.99",
                "01:00:00.49!00:00:00.50", "01:00:01.99!00:00:01.50", "01:00:02.49!00:00:00.50"));
        // The total is the last lap's running total, 01:00:02.49 = 3600 * 100 + 249 = 360249
        // hundredths.
        assertEquals(360249, a.full_time);
        assertEquals(50, a.fastest);
        // The fastest lap is 0.50 s = 50 hundredths. The slowest is 59:59.99 = 59 * 6000 + 5999 =
        // 359999 hundredths.
        assertEquals(359999, a.slowest);
        assertEquals(90062, a.average); // 360249 / 4, truncated
        // Ranks order the laps from fastest. The two 0.50 laps tie at 1, the 1.50 lap follows at 3
        // (2 is skipped), and 59:59.99 is 4.
        int[] ranks = {4, 1, 3, 1};
        for (int i = 0; i < 4; i++) assertEquals(ranks[i], a.rank_list.get(i).rank);
        assertEquals("01:00:02.49", view.convertToStringFormat(a.full_time));
        // 90062 hundredths is 900.62 s, which is 15 minutes and 0.62 seconds.
        assertEquals("00:15:00.62", view.convertToStringFormat(a.average));
    }
}
