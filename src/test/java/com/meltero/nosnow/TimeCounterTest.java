/*
 * Checks TimeCounter, built as a Robolectric service, through its counters, formats and lap lists.
 * The at helper writes the hour, minute, second and hundredth fields through Host.set, so a test
 * can start one tick before a carry or take laps at chosen times. The carry and restart tests run
 * the real timer and poll it with short sleeps.
 */
package com.meltero.nosnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the stopwatch rests on: TimeCounter's carry chain, lap and split format, lap limit.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeCounterTest {
    private final TimeCounter tc = Robolectric.buildService(TimeCounter.class).create().get();

    @Test
    public void carryRollsSecondsAndMinutesIntoHours() throws Exception {
        // One hundredth short of an hour, so the next tick must carry through seconds and minutes
        // into hours.
        at(0, 59, 59, 99);
        tc.start();
        long end = System.currentTimeMillis() + 2000;
        while (tc.getHoursOnly() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(1);
        tc.stop();
        assertEquals(1, tc.getHoursOnly());
        assertEquals(0, tc.getMinutesOnly());
        assertEquals(0, tc.getSecondsOnly());
        assertEquals("01 00 00", tc.getCurrentTime_Format());
        assertTrue(tc.isOver60minutesCurrent());
    }

    @Test
    public void lapsRecordTotalAndSplitUpToTheFreeLimit() throws Exception {
        // The timer is never started in this test; only the state is set to COUNT.
        tc.state = TimeCounter.STATE.COUNT;
        at(0, 1, 3, 45);
        tc.lap();
        at(0, 2, 5, 0);
        tc.lap();
        at(1, 2, 5, 0);
        tc.lap();
        // Each entry is total!split: 2:05.00 minus 1:03.45 gives 1:01.55, and the third split
        // spans exactly an hour.
        assertEquals("00:01:03.45!00:01:03.45", tc.lap_log_list.get(0));
        assertEquals("00:02:05.00!00:01:01.55", tc.lap_log_list.get(1));
        assertEquals("01:02:05.00!01:00:00.00", tc.lap_log_list.get(2));
        // Under an hour lap_list shows minutes, seconds and hundredths; from an hour on it shows
        // hours, minutes and seconds.
        assertEquals("01 03 45", tc.lap_list.get(0));
        assertEquals("01 02 05", tc.lap_list.get(2));
        assertFalse(tc.isOver60minutesList(1));
        assertTrue(tc.isOver60minutesList(2));
        // Indexes count from zero, and one past the last lap gives false.
        assertFalse(tc.isOver60minutesList(3));

        // With false this limit caps both lists at 99, so the 100 further laps add only 96.
        tc.setLapMaxNum(false);
        for (int i = 0; i < 100; i++)
            tc.lap();
        assertEquals(99, tc.lap_list.size());
        assertEquals(99, tc.lap_log_list.size());

        tc.reset();
        tc.lap();
        assertTrue(tc.lap_list.isEmpty());
        assertTrue(tc.lap_log_list.isEmpty());
    }

    @Test
    public void startRightAfterResetCountsOnceFromZero() throws Exception {
        tc.start();
        while (tc.getFullCountTime10MSeconds() < 30)
            Thread.sleep(1);
        tc.stop();
        tc.reset();
        tc.start(); // before the timer's next tick
        long begin = System.nanoTime();
        assertTrue(tc.getFullCountTime10MSeconds() <= 1);
        Thread.sleep(300);
        int ticks = tc.getFullCountTime10MSeconds();
        long ms = (System.nanoTime() - begin) / 1000000;
        tc.stop();
        // At most one tick per 10 ms plus two of slack: about 300 ms allows 32, while doubled
        // ticking would give about 60.
        assertTrue(ticks + " ticks in " + ms + " ms", ticks <= ms / 10 + 2);
    }

    private void at(int h, int m, int s, int cs) throws Exception {
        Host.set(tc, "count_1h", h);
        Host.set(tc, "count_1m", m);
        Host.set(tc, "count_1s", s);
        Host.set(tc, "count_10ms", cs);
    }
}
