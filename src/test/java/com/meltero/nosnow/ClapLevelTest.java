/*
 * Tests the clap-level screen reached through the menu, then PaintClapLevel's level limits and
 * hysteresis, then Mic's level for clipped input. Microphone input comes from a ShadowAudioRecord
 * source provider that fills every read with the static samples pattern. feed swaps that pattern
 * and calls the record's position listener by reflection, so each feed gives Mic exactly one fresh
 * reading. meter renders the screen and samples the colour of the bar.
 */
package com.meltero.nosnow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.*;
import android.media.AudioRecord;
import android.view.View;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** ClapLevelAdjust, and the rules of PaintClapLevel and Mic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClapLevelTest {
    /**
     * Static because the provider set up in setUp reads it on every call; {0} is silence until a
     * test or feed replaces it.
     */
    static short[] samples = {0};

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The host's part: the mic records the repeated pattern (reset by Robolectric after each test).
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                // i % samples.length repeats the pattern across any buffer size, and returning
                // size reports every requested sample as read.
                for (int i = 0; i < size; i++) buf[off + i] = samples[i % samples.length];
                return size;
            }
        });
    }

    /** Records +-value and delivers one periodic notification of Mic's AudioRecord. */
    static void feed(Mic mic, int value) {
        samples = new short[] {(short) value, (short) -value};
        // record is Mic's private AudioRecord, and mPositionListener is the listener stored inside
        // it; both are read by reflection.
        AudioRecord record = ReflectionHelpers.getField(mic, "record");
        ReflectionHelpers.<AudioRecord.OnRecordPositionUpdateListener>getField(record, "mPositionListener")
                .onPeriodicNotification(record);
    }

    /** Colour of the meter bar just above its bottom. */
    static int meter(ClapLevelAdjust a) {
        Point size = DisplaySizeCheck.getRealSize(a);
        Bitmap b = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        a.main_view.draw(new Canvas(b));
        // The sample point is 30% across and 10 px above 81% down; on a 1000x2000 display that is
        // (300, 1610).
        return b.getPixel(size.x * 3 / 10, size.y * 81 / 100 - 10);
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void clapLevelAdjustMetersTunesChoosesAndSaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MenuList menu = MenuTest.openMenu(Host.start().get());
        menu.findViewById(R.id.button_clap_control_setting).performClick();
        // Robolectric only records the started intent, so the test builds ClapLevelAdjust from it
        // and runs it through setup.
        ActivityController<ClapLevelAdjust> c = Robolectric.buildActivity(ClapLevelAdjust.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        ClapLevelAdjust a = c.get();
        View icon = a.findViewById(R.id.image_view_pressing);

        // Stored levels 2000/1000: the icon follows the hysteresis, the bar colour the level.
        int[] levels = {2500, 1500, 500};
        int[] shown = {View.VISIBLE, View.VISIBLE, View.INVISIBLE};
        int[] colour = {Color.RED, Color.YELLOW, Color.GREEN};
        for (int i = 0; i < 3; i++) {
            feed(a.mic, levels[i]);
            assertEquals(shown[i], icon.getVisibility());
            assertEquals(colour[i], meter(a));
        }

        // Two ups and one down raise detection by one step, and two downs and one up lower release
        // by one step, giving 2100 and 900 on pause.
        for (int id : new int[] {R.id.button_detection_up, R.id.button_detection_up, R.id.button_detection_down,
                R.id.button_release_down, R.id.button_release_down, R.id.button_release_up})
            a.findViewById(id).performClick();

        Button control = a.findViewById(R.id.button_clap_control);
        control.performClick();
        // Dialog entries carry their index as view id, so id 3 picks the fourth entry.
        clickDialog(3);
        assertEquals(a.getString(R.string.START_STOP), control.getText().toString());
        control.performClick();
        clickDialog(4); // pro only
        assertEquals(a.getString(R.string.FREE_FUNCTION_LIMIT), dialogText(R.id.org_title));
        assertEquals(a.getString(R.string.START_STOP), control.getText().toString());

        // A nonzero countdown sound and time signal make choosing entry 1 ask to turn sounds off;
        // YES clears both and sets the START label.
        Storage.write(Storage.START_COUNTDOWN_SOUND, 1);
        Storage.write(Storage.TIME_SIGNAL, 2);
        Storage.commit();
        control.performClick();
        clickDialog(1);
        assertEquals(a.getString(R.string.CONFIRM_SOUND_OFF), dialogText(R.id.org_msg));
        clickDialog(R.id.org_btn0); // YES
        assertEquals(a.getString(R.string.START), control.getText().toString());
        assertEquals(0, Storage.read(Storage.START_COUNTDOWN_SOUND));
        assertEquals(0, Storage.read(Storage.TIME_SIGNAL));

        // Pausing the screen stores both levels and the chosen control index, 1.
        c.pause();
        assertEquals(2100, Storage.read(Storage.CLAP_DETECT_LEVEL));
        assertEquals(900, Storage.read(Storage.CLAP_RELEASE_LEVEL));
        assertEquals(1, Storage.read(Storage.CLAP_CONTROL));
    }

    @Test
    public void levelLimitsAndHysteresis() {
        PaintClapLevel p = new PaintClapLevel(RuntimeEnvironment.getApplication());
        short s = 100;
        p.initDetectionLevel((short) 3000);
        p.increaseDetectionLevel(s);
        p.increaseDetectionLevel(s);
        assertEquals(3100, p.getDetectionLevel()); // cap
        p.initDetectionLevel((short) 1000);
        p.initReleaseLevel((short) 900);
        p.increaseReleaseLevel(s);
        p.increaseReleaseLevel(s);
        // Release stops at the detection level 1000 after two steps, and detection cannot drop
        // below release, so it stays at 1000.
        p.decreaseDetectionLevel(s);
        assertEquals(1000, p.getReleaseLevel()); // release never passes detection
        assertEquals(1000, p.getDetectionLevel());
        p.initReleaseLevel((short) 200);
        p.decreaseReleaseLevel(s);
        p.decreaseReleaseLevel(s);
        assertEquals(100, p.getReleaseLevel()); // floor
        // With release now at 100, detection can step down to 900.
        p.decreaseDetectionLevel(s);
        assertEquals(900, p.getDetectionLevel());

        // Detect above 900, release below 100; a level on a threshold changes nothing.
        int[] levels = {900, 901, 500, 100, 99, 500, 900};
        boolean[] pressing = {false, true, true, true, false, false, false};
        for (int i = 0; i < levels.length; i++) {
            p.setMicLevel((short) levels[i]);
            assertEquals("level " + levels[i], pressing[i], p.isDetectedPressing());
        }
    }

    @Test
    public void micLevelCountsClippedSamplesAsLoud() {
        samples = new short[] {Short.MIN_VALUE, 0};
        Mic mic = new Mic(null);
        // 16384 is half of 32768, the magnitude of Short.MIN_VALUE, as for alternating full-scale
        // and zero samples; the tolerance is 20.
        assertEquals(16384, mic.getLevel(ReflectionHelpers.getField(mic, "record")), 20);
        mic.destroy();
    }
}
