/*
 * Runs MainActivity with a bound TimeCounter as a user would. Taps, touches, volume keys and
 * simulated microphone claps start, stop, lap and reset the count, while tones, speech, vibration,
 * animation and drawing are observed through Robolectric shadows. The counter runs on real time,
 * so tests sleep and poll with waitFor, which drains the main looper on every round. Settings are
 * written and committed with store, either before the activity starts or before a pause and resume
 * makes it read them again. setUp records every MediaPlayer created, so tones can count plays by
 * data source.
 */
package com.meltero.nosnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The stopwatch screen as a user runs it, MainActivity with TimeCounter bound.
 */
@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {
    /**
     * The list is synchronized, and tones also locks it while iterating, because players can be
     * added while a count is running.
     */
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    /**
     * The value every fake microphone read returns; clap sets it before delivering a notification.
     */
    private short micLevel;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // tones compares each player's data source with Host.toneSource, so the tones are
        // registered before any activity creates players.
        Host.registerTones();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void startStopAndResume() throws Exception {
        MainActivity a = Host.start().get();
        TimeCounter tc = a.time_counter;
        click(a, R.id.button_start);
        assertEquals(TimeCounter.STATE.COUNT, tc.getState());
        assertEquals(View.GONE, a.findViewById(R.id.button_start).getVisibility());
        assertButton(a, R.id.button_start_stop, R.string.STOP, R.mipmap.stop);
        assertButton(a, R.id.button_lap_reset, R.string.LAP, R.mipmap.pen);
        // 20 hundredths means at least 0.2 s of real time has been counted before stopping.
        waitFor(() -> tc.getFullCountTime10MSeconds() >= 20, 2000);

        click(a, R.id.button_start_stop);
        assertEquals(TimeCounter.STATE.STOP, tc.getState());
        assertButton(a, R.id.button_start_stop, R.string.START, R.mipmap.play);
        assertButton(a, R.id.button_lap_reset, R.string.RESET, R.mipmap.reset);
        // A stopped counter must not move: its value is sampled, 200 ms pass, and the value is
        // compared again.
        int held = tc.getFullCountTime10MSeconds();
        Thread.sleep(200);
        assertEquals(held, tc.getFullCountTime10MSeconds());

        click(a, R.id.button_start_stop);
        // Resuming continues from the held value rather than restarting, so the count must pass
        // held + 10.
        waitFor(() -> tc.getFullCountTime10MSeconds() > held + 10, 2000);
        assertFalse(tc.getCurrentTime_Format().equals("00 00 00"));
    }

    @Test
    public void lapsWhileCountingShowInTheLapList() throws Exception {
        // Lap-list display is enabled before start so the laps are drawn on the screen.
        store(Storage.SHOW_LAP_LIST, 1);
        MainActivity a = Host.start().get();
        TimeCounter tc = a.time_counter;
        click(a, R.id.button_start);
        // The lap indicator stays hidden until the first lap.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_view_lap).getVisibility());
        waitFor(() -> tc.getFullCountTime10MSeconds() >= 10, 2000);
        click(a, R.id.button_lap_reset);
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_view_lap).getVisibility());
        waitFor(() -> tc.getFullCountTime10MSeconds() >= 30, 2000);
        click(a, R.id.button_lap_reset);

        assertEquals(2, tc.lap_log_list.size());
        // Each entry is total!split. The first lap's split equals its total. The second total is
        // later, and with fixed-width digits the string order matches time order.
        String[] first = tc.lap_log_list.get(0).split("!");
        String[] second = tc.lap_log_list.get(1).split("!");
        assertEquals(first[0], first[1]);
        assertTrue(second[0].compareTo(first[0]) > 0);

        // Drawing fills the view's laps lines, so one draw at the test size must happen before
        // they are read.
        a.main_view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // The newest lap comes first with its number. The third line, with no lap to show, holds
        // fixed filler text.
        assertEquals("  xx2 " + tc.lap_list.get(1), a.main_view.laps[0]);
        assertEquals("  xx1 " + tc.lap_list.get(0), a.main_view.laps[1]);
        assertEquals("  xxx xx xx xx", a.main_view.laps[2]);
    }

    @Test
    public void resetAsksToSaveUnsavedLaps() throws Exception {
        MainActivity a = Host.start().get();
        TimeCounter tc = a.time_counter;
        click(a, R.id.button_start);
        click(a, R.id.button_start_stop);
        // With no laps recorded, reset asks nothing and goes straight to RESET.
        click(a, R.id.button_lap_reset);
        assertEquals(TimeCounter.STATE.RESET, tc.getState());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // One lap makes the stopped counter savable, so this reset asks DO_YOU_SAVE.
        String lap = runOneLapAndStop(a);
        click(a, R.id.button_lap_reset);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.DO_YOU_SAVE), text(prompt, R.id.org_title));
        // org_btn0 accepts and opens the save dialog, whose title field is pre-filled.
        prompt.findViewById(R.id.org_btn0).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        String title = text(save, R.id.edit_text_title);
        // The default title is the date and time as year/month/day/hour:minute:second, the same
        // shape as LapLogTest's DATE.
        assertTrue(title, title.matches("\\d{4}/\\d\\d/\\d\\d/\\d\\d:\\d\\d:\\d\\d"));
        save.findViewById(R.id.button_save_lap_ok).performClick();
        // The log is stored as title=lap; the reset then goes ahead and hides the lap indicator.
        assertEquals(title + "=" + lap, Storage.readString(Storage.LAP_LOGS));
        assertEquals(TimeCounter.STATE.RESET, tc.getState());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_view_lap).getVisibility());

        runOneLapAndStop(a);
        click(a, R.id.button_lap_reset);
        // org_btn1 declines: the laps are dropped and the stored log stays unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.org_btn1).performClick();
        assertEquals(TimeCounter.STATE.RESET, tc.getState());
        assertTrue(tc.lap_list.isEmpty());
        assertEquals(title + "=" + lap, Storage.readString(Storage.LAP_LOGS));
    }

    @Test
    public void saveButtonStoresLapsAndKeepsThem() throws Exception {
        MainActivity a = Host.start().get();
        TimeCounter tc = a.time_counter;
        String lap = runOneLapAndStop(a);
        // The save button appears only together with the option controls, after a touch.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.button_save_laps).getVisibility());
        touch(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_option).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_save_laps).getVisibility());

        click(a, R.id.button_save_laps);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_save_lap_cancel).performClick();
        // Cancel stores nothing and leaves the laps savable.
        assertEquals("", Storage.readString(Storage.LAP_LOGS));
        assertTrue(tc.getSavableFlag());

        click(a, R.id.button_save_laps);
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.edit_text_title)).setText("Morning run");
        save.findViewById(R.id.button_save_lap_ok).performClick();
        // The edited title replaces the default one in the stored entry.
        assertEquals("Morning run=" + lap, Storage.readString(Storage.LAP_LOGS));
        // Saving from the button keeps the stopped state and the laps, and hides the button again.
        assertEquals(TimeCounter.STATE.STOP, tc.getState());
        assertEquals(1, tc.lap_list.size());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.button_save_laps).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void delayedStartCountsDownWithBeepsAndVibration() throws Exception {
        // START_COUNT 1 is the 5-second delay shown in SettingsTest. Sound choice 4 is the tone
        // countdown whose plays are counted below.
        store(Storage.START_COUNT, 1);
        store(Storage.START_COUNTDOWN_SOUND, 4);
        MainActivity a = Host.start().get();
        TimeCounter tc = a.time_counter;
        click(a, R.id.button_start);
        assertEquals(TimeCounter.STATE.DELAY, tc.getState());
        assertEquals(5, tc.getStartDelayCount());
        // While in DELAY, the countdown draws a white box onto the LED screen.
        assertTrue("no countdown box", count(render(a), 0xFFFFFFFF) > 100);

        // The five-second countdown runs on real time, so the wait allows ten seconds.
        waitFor(() -> tc.getState() == TimeCounter.STATE.COUNT, 10000);
        // A 5-count plays two countdown tones, three ready tones and one start tone.
        assertEquals(2, tones(R.raw.countdown));
        assertEquals(3, tones(R.raw.ready));
        assertEquals(1, tones(R.raw.start));
        // The shadow reports the most recent vibration, here the 2000 ms given at the start.
        assertEquals(2000, shadowOf(vibrator()).getMilliseconds());

        // Stop and then start again returns to COUNT, which shows the buttons work normally once
        // the countdown has ended.
        click(a, R.id.button_start_stop);
        click(a, R.id.button_start_stop);
        assertEquals(TimeCounter.STATE.COUNT, tc.getState());
    }

    @Test
    public void delayedStartSpeaksTheCount() throws Exception {
        store(Storage.START_COUNT, 1);
        store(Storage.START_COUNTDOWN_SOUND, 2);
        store(Storage.TAP_VIBRATION, 0);
        MainActivity a = Host.start().get();
        click(a, R.id.button_start);
        // The count is spoken as digits, so waiting for "4" means "5" has already been spoken.
        waitFor(() -> speech(a).getSpokenTextList().contains("4"), 3000);
        assertTrue(speech(a).getSpokenTextList().contains("5"));
        // Speech replaces the tones, so no player was created, and with tap vibration off the
        // vibration length stays 0.
        assertTrue(players.isEmpty());
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());

        // The engine has neither English nor the asked language: its store page is offered.
        speech(a).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Calling onInit by hand runs the app's language check as a real engine would after
        // starting, and that check shows this offer.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts an intent whose data ends with the speech engine's package
        // id.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("id=com.google.android.tts"));
    }

    @Test
    public void timeSignalComesOncePerPeriod() throws Exception {
        // TIME_SIGNAL 1 is PER_1_SECONDS, as SettingsTest shows, and sound choice 3 plays the beep
        // tone.
        store(Storage.TIME_SIGNAL, 1);
        store(Storage.TIME_SIGNAL_SOUND, 3);
        ActivityController<MainActivity> c = Host.start();
        MainActivity a = c.get();
        TimeCounter tc = a.time_counter;
        click(a, R.id.button_start);
        // About two seconds of counting give two beeps, one per whole second, each with a 100 ms
        // vibration.
        waitFor(() -> tones(R.raw.beep) == 2, 4000);
        assertEquals(100, shadowOf(vibrator()).getMilliseconds());
        click(a, R.id.button_start_stop);
        // Stopped at 2 s, no further beep arrives while 1.2 s pass.
        assertEquals(2, tc.getSecondsOnly());
        Thread.sleep(1200);
        assertEquals(2, tones(R.raw.beep));

        store(Storage.TIME_SIGNAL_SOUND, 1);
        // Pause and resume make the activity read the sound setting again, which now speaks the
        // signal.
        c.pause().resume();
        click(c.get(), R.id.button_start_stop);
        // Resumed from 2 s, the next whole second is spoken as "3" and no beep is added.
        waitFor(() -> "3".equals(speech(c.get()).getLastSpokenText()), 2500);
        assertEquals(2, tones(R.raw.beep));
    }

    @Test
    public void timeSignalSpeaksTheSmallestUnit() throws Exception {
        // TIME_SIGNAL 5 signals on whole minutes and hours. Each signal is a number and a unit,
        // singular for 1 and plural otherwise; 0:02:00, for example, gives "2" plus MINUTES.
        store(Storage.TIME_SIGNAL, 5);
        store(Storage.TIME_SIGNAL_SOUND, 1);
        ActivityController<MainActivity> c = Host.start();
        MainActivity a = c.get();
        click(a, R.id.button_start);
        click(a, R.id.button_start_stop);
        assertEquals("2" + a.getString(R.string.MINUTES), signalAt(a, 0, 2, 0));
        assertEquals("1" + a.getString(R.string.MINUTE), signalAt(a, 0, 1, 0));
        assertEquals("1" + a.getString(R.string.HOUR_), signalAt(a, 1, 0, 0));
        assertEquals("2" + a.getString(R.string.HOURS), signalAt(a, 2, 0, 0));
        // Index 4 signals on 30-second marks, spoken in seconds.
        store(Storage.TIME_SIGNAL, 4);
        c.pause().resume();
        assertEquals("30" + a.getString(R.string.SECONDS), signalAt(a, 0, 0, 30));
    }

    /** Sets the stopped counter to h:m:s, resumes it and returns what the time signal says. */
    private String signalAt(MainActivity a, int h, int m, int s) throws Exception {
        TimeCounter tc = a.time_counter;
        // Host.set writes TimeCounter's counter fields by reflection, placing the stopped count
        // exactly on a signal boundary with the hundredths at 0.
        Host.set(tc, "count_1h", h);
        Host.set(tc, "count_1m", m);
        Host.set(tc, "count_1s", s);
        Host.set(tc, "count_10ms", 0);
        // The number of texts spoken so far separates a new announcement from the previous last
        // one, which may have the same text.
        int spoken = speech(a).getSpokenTextList().size();
        click(a, R.id.button_start_stop);
        waitFor(() -> speech(a).getSpokenTextList().size() > spoken, 800);
        // The counter is stopped again right after the announcement, so later periods add nothing
        // before the next call sets a new time.
        click(a, R.id.button_start_stop);
        return speech(a).getLastSpokenText();
    }

    @Test
    public void volumeKeysStartStopLapAndReset() throws Exception {
        // Index 1 is USE_VOLUME_KEYS in SettingsTest, so the volume keys take over start/stop and
        // lap/reset.
        store(Storage.BUTTON_ASSIGNMENT, 1);
        ActivityController<MainActivity> c = Host.start();
        MainActivity a = c.get();
        TimeCounter tc = a.time_counter;
        // With the keys assigned, the start button is gone and an animated guide is shown in its
        // place.
        assertEquals(View.GONE, a.findViewById(R.id.button_start).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_view_guide).getVisibility());
        assertTrue(a.frameGuide.isRunning());

        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // A second DOWN with no UP in between is taken as the key still being held, so it does not
        // stop the count it just started.
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(TimeCounter.STATE.COUNT, tc.getState());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_view_guide).getVisibility());
        // Counting hides both the guide and the on-screen start/stop.
        assertEquals(View.GONE, a.findViewById(R.id.button_start_stop).getVisibility());
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Volume down while counting records a lap.
        assertEquals(1, tc.lap_list.size());
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(TimeCounter.STATE.STOP, tc.getState());
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Volume down while stopped with a lap asks DO_YOU_SAVE; org_btn1 declines, and the
        // counter resets.
        ShadowDialog.getLatestDialog().findViewById(R.id.org_btn1).performClick();
        assertEquals(TimeCounter.STATE.RESET, tc.getState());
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);

        store(Storage.BUTTON_ASSIGNMENT, 0);
        // After the setting is read again with on-screen buttons chosen, the volume keys no longer
        // drive the counter.
        c.pause().resume();
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(TimeCounter.STATE.RESET, tc.getState());
    }

    @Test
    public void clapTogglesWithHysteresis() throws Exception {
        // Clap choice 3 toggles: one clap starts the count and the next stops it.
        MainActivity a = startWithClap(3);
        TimeCounter tc = a.time_counter;
        clap(a, 3000);
        assertEquals(TimeCounter.STATE.COUNT, tc.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_view_detect).getVisibility());
        // Detection has hysteresis. After a 3000 clap, 1500 still counts as the same clap and the
        // indicator stays on; only 500 releases it. The next 3000 is then a new clap and stops the
        // count.
        clap(a, 1500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_view_detect).getVisibility());
        clap(a, 500);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_view_detect).getVisibility());
        assertEquals(TimeCounter.STATE.COUNT, tc.getState());
        clap(a, 3000);
        assertEquals(TimeCounter.STATE.STOP, tc.getState());
    }

    @Test
    public void beforeTheServiceConnectsTouchKeysAndClapsWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // TimeCounter is made unbindable, so time_counter stays null and every input below arrives
        // before the service does.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TimeCounter.class));
        store(Storage.BUTTON_ASSIGNMENT, 1);
        MainActivity a = startWithClap(3);
        assertEquals(null, a.time_counter);
        touch(a);
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        clap(a, 3000);
        // The inputs are ignored without throwing, while the detect indicator still reacts to the
        // microphone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_view_detect).getVisibility());
    }

    @Test
    public void clapChoicesActOnlyInTheirStates() throws Exception {
        // Choice 2 only stops, so in RESET a clap changes nothing.
        MainActivity a = startWithClap(2);
        clapOnce(a);
        assertEquals("stop only", TimeCounter.STATE.RESET, a.time_counter.getState());
        click(a, R.id.button_start);
        clapOnce(a);
        assertEquals("stop only", TimeCounter.STATE.STOP, a.time_counter.getState());

        // Each startWithClap resets Host and builds a new activity, so no state carries over
        // between choices.
        a = startWithClap(4);
        clapOnce(a);
        assertEquals("lap only", TimeCounter.STATE.RESET, a.time_counter.getState());
        click(a, R.id.button_start);
        clapOnce(a);
        // Choice 4 only laps: it does nothing in RESET and adds a lap while counting.
        assertEquals("lap only", 1, a.time_counter.lap_list.size());

        a = startWithClap(1);
        clapOnce(a);
        clapOnce(a);
        // Choice 1 only starts, so the second clap leaves the count running.
        assertEquals("start only", TimeCounter.STATE.COUNT, a.time_counter.getState());

        a = startWithClap(5);
        clapOnce(a);
        clapOnce(a);
        // Choice 5 starts on the first clap and takes a lap on the next.
        assertEquals("start, then lap", TimeCounter.STATE.COUNT, a.time_counter.getState());
        assertEquals("start, then lap", 1, a.time_counter.lap_list.size());
    }

    @Test
    public void optionButtonOpensTheMenu() throws Exception {
        MainActivity a = Host.start().get();
        // The option button stays hidden until the screen is touched.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.button_option).getVisibility());
        touch(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_option).getVisibility());
        click(a, R.id.button_option);
        assertEquals(MenuList.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void animationIconRunsWhileCounting() throws Exception {
        store(Storage.ANIMATION_ICON, 2);
        store(Storage.ANIMATION_ICON_COLOR, 1);
        ActivityController<MainActivity> c = Host.start();
        MainActivity a = c.get();
        // The animation drawable is identified by the resource it was created from, here the gray
        // run animation chosen by the two stored indexes.
        assertEquals(R.drawable.animation_run_gray, shadowOf(a.frameAnimation).getCreatedFromResId());
        assertFalse(a.frameAnimation.isRunning());
        click(a, R.id.button_start);
        // The animation follows the counter, starting with COUNT and stopping with STOP; the waits
        // allow for these changes being posted.
        waitFor(() -> a.frameAnimation.isRunning(), 2000);
        click(a, R.id.button_start_stop);
        waitFor(() -> !a.frameAnimation.isRunning(), 2000);

        store(Storage.ANIMATION_ICON, 0);
        c.pause().resume();
        // With the icon off, the icon view is removed and a spacer is shown in its place.
        assertEquals(View.GONE, a.findViewById(R.id.image_view_icon).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.space_dummy_icon).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyLedModuleDrawsInTheChosenColours() throws Exception {
        // Pattern 0 draws with the stored custom colours, which the checks below match pixel for
        // pixel.
        store(Storage.COLOR_PATTERN, 0);
        store(Storage.BACKGROUND_COLOR, 0xFF102030);
        store(Storage.LED_POSITIVE_COLOR, 0xFF00FF00);
        store(Storage.LED_NEGATIVE_COLOR, 0xFF400000);
        ActivityController<MainActivity> c = Host.start();
        // Each LED module is selected in turn and loaded by pause and resume. Every module must
        // paint the background at the corner and more than 50 pixels each of the lit and the unlit
        // colour.
        for (int module = 0; module < 5; module++) {
            store(Storage.LED_MODULE, module);
            c.pause().resume();
            Bitmap shot = render(c.get());
            assertEquals(0xFF102030, shot.getPixel(1, 1));
            assertTrue("module " + module + " lit", count(shot, 0xFF00FF00) > 50);
            assertTrue("module " + module + " unlit", count(shot, 0xFF400000) > 50);
        }
        // Pattern 4 draws its own fixed lit colour instead of the stored custom ones.
        store(Storage.COLOR_PATTERN, 4);
        c.pause().resume();
        assertTrue(count(render(c.get()), 0xFFFF2828) > 50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orientationKeepScreenOnAndTapVibration() throws Exception {
        store(Storage.ORIENTATION, 2);
        store(Storage.KEEP_SCREEN_ON, 1);
        ActivityController<MainActivity> c = Host.start();
        MainActivity a = c.get();
        // ORIENTATION 2 is LANDSCAPE, its index in SettingsTest, and maps to sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(keepsScreenOn(a));
        click(a, R.id.button_start);
        // Tap vibration is on by default, so the start tap vibrates for 5 ms.
        assertEquals(5, shadowOf(vibrator()).getMilliseconds());
        c.pause();
        // The keep-screen-on flag is cleared on pause and set again on resume only if the setting
        // is enabled.
        assertFalse(keepsScreenOn(a));

        store(Storage.ORIENTATION, 1);
        store(Storage.KEEP_SCREEN_ON, 0);
        c.resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(keepsScreenOn(a));

        // Turned to landscape, the view that drew portrait draws as a new view does.
        render(a);
        // After one portrait draw, Painter's static device status is switched to a 470x320
        // landscape display. The existing view's next frame must match, pixel for pixel, a new
        // Painter drawing from the same status.
        Painter.setDeviceStatus(a.getResources().getConfiguration(), new Point(470, 320));
        Bitmap turned = render(a);
        Bitmap fresh = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        new Painter(a, null).draw(new Canvas(fresh));
        assertTrue(turned.sameAs(fresh));
    }

    private String runOneLapAndStop(MainActivity a) throws Exception {
        TimeCounter tc = a.time_counter;
        // Waits until the counter reads zero, so the lap starts from a reset count.
        waitFor(() -> tc.getFullCountTime10MSeconds() == 0, 1000);
        click(a, R.id.button_start);
        // At least 0.05 s is counted, so the lap is not zero.
        waitFor(() -> tc.getFullCountTime10MSeconds() >= 5, 2000);
        click(a, R.id.button_lap_reset);
        click(a, R.id.button_start_stop);
        // The lap is returned as total!split, the form the saved log holds.
        return tc.lap_log_list.get(0);
    }

    private MainActivity startWithClap(int choice) throws Exception {
        // Resets first, because one test may start several activities with different clap choices.
        Host.reset();
        // Clap control needs RECORD_AUDIO, so it is granted before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        store(Storage.CLAP_CONTROL, choice);
        // Every AudioRecord read fills the buffer with micLevel and reports it full, so a
        // notification sees whatever level clap last set.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buffer[offset + i] = micLevel;
                return size;
            }
        });
        return Host.start().get();
    }

    /** The host's part: AudioRecord hands its periodic notification to the listener Mic set. */
    private void clap(MainActivity a, int level) throws Exception {
        micLevel = (short) level;
        // The recorder inside Mic and the position listener it registered are read by reflection,
        // and the periodic notification is delivered by hand because no real audio arrives.
        AudioRecord record = (AudioRecord) Host.get(a.mic, "record");
        ((AudioRecord.OnRecordPositionUpdateListener) Host.get(record, "mPositionListener"))
                .onPeriodicNotification(record);
    }

    private void clapOnce(MainActivity a) throws Exception {
        // A loud sample followed by silence makes one complete clap, which releases the hysteresis
        // for the next one.
        clap(a, 3000);
        clap(a, 0);
    }

    private int tones(int tone) {
        int n = 0;
        synchronized (players) {
            // Plays are counted by data source, so each player created for the tone counts once.
            for (ShadowMediaPlayer p : players)
                if (Host.toneSource(tone).equals(p.getDataSource())) n++;
        }
        return n;
    }

    private static Bitmap render(MainActivity a) {
        // A fixed 320x470 bitmap keeps pixel counts comparable between tests.
        Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        a.main_view.draw(new Canvas(shot));
        return shot;
    }

    private static int count(Bitmap shot, int color) {
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if (shot.getPixel(x, y) == color) n++;
        return n;
    }

    private static ShadowTextToSpeech speech(MainActivity a) {
        try {
            // The TextToSpeech inside the app's tts field is read by reflection. A failure becomes
            // an AssertionError, so lambdas can call this without checked exceptions.
            return shadowOf((TextToSpeech) Host.get(a.tts, "tts"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static boolean keepsScreenOn(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static void assertButton(Activity a, int id, int text, int icon) {
        Button b = a.findViewById(id);
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals(a.getString(text), b.getText().toString());
        // The icon is the left compound drawable, identified by the resource it was created from.
        assertEquals(icon, shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void store(Storage.StorageParameter p, int value) {
        // The commit makes the value visible to the activity's next read, on create or on resume.
        Storage.write(p, value);
        Storage.commit();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Click handlers may post work, so the main looper is drained before any assertion.
        idle();
    }

    private static void touch(Activity a) {
        // The event goes straight to the activity's own onTouchEvent, without dispatch through the
        // window.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private static void key(Activity a, int action, int code) {
        // Key events go through dispatchKeyEvent, so the activity's key handling sees them as the
        // system would deliver them.
        a.dispatchKeyEvent(new KeyEvent(action, code));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Polls every 10 ms until the condition holds or the time runs out, draining the main
        // looper each round so posted UI updates land. A final check fails with "timed out".
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
