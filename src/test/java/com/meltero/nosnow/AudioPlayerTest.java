/*
 * Checks AudioPlayer against Robolectric's ShadowMediaPlayer: resource and file playback, looping,
 * offset playback with a repeat timer, replacement of an earlier player, and the error codes
 * returned when there is no player. setUp registers the raw beep as 3000 ms and the external path
 * as 5000 ms, because the shadow only prepares sources it knows. Playback positions advance only
 * as the main looper's clock is idled, so each test drives time itself.
 */
package com.meltero.nosnow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import java.time.Duration;

/** AudioPlayer over MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
        // MediaInfo takes the duration and the preparation delay; the delay is 0 here, so
        // preparing finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                Uri.parse("android.resource://com.meltero.nosnow/" + R.raw.beep)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.wav"), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static State state(AudioPlayer p) {
        // Reads the shadow state of the package-private mp field.
        return shadowOf(p.mp).getState();
    }

    /** Lets the repeat timer tick (its own thread) and runs what it posted. */
    static void tick() throws InterruptedException {
        // The real sleep covers several 100 ms repeat periods; the paused main looper then needs
        // idle to run what the timer posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsResourcesAndFilesOnceLoopedAndFromAnOffset() throws Exception {
        AudioPlayer player = new AudioPlayer();
        assertEquals(0, player.create(context, R.raw.beep, AudioManager.STREAM_MUSIC));
        assertEquals(3000, player.getLength());
        assertEquals(0, player.play(false));
        assertEquals(State.STARTED, state(player));
        assertFalse(player.mp.isLooping());
        // Advancing the looper clock by 500 ms moves the shadow's reported position to 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(500, player.getCurrentPosition());
        player.pause();
        assertEquals(State.PAUSED, state(player));
        assertEquals(0, player.stop());
        assertEquals(State.STOPPED, state(player));

        assertEquals(0, player.create("/sdcard/a.wav", AudioManager.STREAM_MUSIC));
        assertEquals(0, player.play(true));
        assertTrue(player.mp.isLooping());

        // From 1 s, every 100 ms back to 1 s while looping; without loop the first tick stops.
        assertEquals(0, player.create("/sdcard/a.wav", AudioManager.STREAM_MUSIC));
        assertEquals(0, player.play(true, 1000, 100));
        shadowOf(Looper.getMainLooper()).idle(); // completes the seek
        assertEquals(1000, player.getCurrentPosition());
        // idleFor moves only the looper clock, not the timer thread, so no reset has happened yet
        // and the position runs from 1000 to 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3000, player.getCurrentPosition());
        tick();
        assertEquals(State.STARTED, state(player));
        assertEquals(1000, player.getCurrentPosition());
        assertEquals(0, player.stop());

        assertEquals(0, player.create(context, R.raw.beep, AudioManager.STREAM_MUSIC));
        assertEquals(0, player.play(false, 1000, 100));
        tick();
        assertEquals(State.STOPPED, state(player));
        // release on the stopped player succeeds and returns 0.
        assertEquals(0, player.release());
    }

    @Test
    public void aNewSoundReleasesTheOldPlayerAndPlaysAfterItsLength() {
        // MediaPlayer as on a device: prepare() on a prepared player throws.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        AudioPlayer player = new AudioPlayer();
        player.create(context, R.raw.beep, AudioManager.STREAM_MUSIC);
        MediaPlayer first = player.mp;
        assertEquals(0, player.create(context, R.raw.beep, AudioManager.STREAM_MUSIC));
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(3000, player.getLength());
        assertEquals(0, player.play(false));
        assertEquals(State.STARTED, state(player));
    }

    @Test
    public void withoutAPlayerEachCallAnswersItsErrorCode() {
        AudioPlayer player = new AudioPlayer();
        // Each failing call returns the ordinal of its own error_code constant, while getLength
        // answers -1, getCurrentPosition answers 0 and pause returns quietly.
        assertEquals(AudioPlayer.error_code.STOP.ordinal(), player.stop());
        assertEquals(AudioPlayer.error_code.PLAYBACK.ordinal(), player.play(true));
        assertEquals(AudioPlayer.error_code.PLAYBACK_OFFSET.ordinal(), player.play(true, 0, 100));
        assertEquals(AudioPlayer.error_code.DESTROY.ordinal(), player.release());
        assertEquals(-1, player.getLength());
        assertEquals(0, player.getCurrentPosition());
        player.pause();
        // This path was never registered with the shadow, so setting it as a data source fails.
        assertEquals(AudioPlayer.error_code.DATA_SOURCE_EXTERNAL.ordinal(), player.create("/no/such.wav", AudioManager.STREAM_MUSIC));
    }
}
