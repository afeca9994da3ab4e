/*
 * Runs the stopwatch screen. It binds to the TimeCounter service, which holds the running time and
 * state, and drives start/stop and lap/reset from on-screen buttons, volume keys or claps picked
 * up by Mic. Settings are read from Storage in restore() on every resume, before setContent()
 * picks the layout, so icons, buttons and Painter colours follow the latest settings. Until
 * onServiceConnected sets time_counter, start, stop, lap and reset inputs are ignored. While
 * resumed, a Timer task redraws the Painter view every 10 ms, switches the icon animation on state
 * changes, and plays countdown and time-signal cues.
 */
package com.meltero.nosnow;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TextToSpeech.OnInitListener so the Tts wrapper reports engine readiness back to
 * onInit.
 */
public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    final static String TAG = "MainActivity";
    private Timer timer;
    private TimerTask task;
    /**
     * Index into Storage.BUTTON_ASSIGNMENT.item_list. It is compared with the indices of
     * USE_VOLUME_KEYS and BUTTON_ON_SCREEN, and any nonzero value enables the guide animation.
     */
    private int button_assignment = 0;
    private int keep_screen_on = 0;
    /**
     * Index compared with the PORTRAIT and LANDSCAPE items; any other value lets the sensor decide
     * in setContent.
     */
    private int orientation = 0;
    private int module_type = 0;
    /**
     * Countdown choice; getDelayTime maps 1..7 to seconds, and 0 means start immediately.
     */
    private int start_count = 0;
    /**
     * Countdown cue mode: 1 and 4 beep, 2 and 5 speak, and values of 3 or more also vibrate; 0
     * disables all cues.
     */
    private int start_count_sound = 0;
    /**
     * Time-signal interval choice, mapped to seconds by getTimeSignalTime; 0 disables the signal.
     */
    private int time_signal_time = 0;
    /**
     * Time-signal mode: 0 and 3 beep, 1 and 4 speak the time, and 2, 3 and 4 vibrate.
     */
    private int time_signal_sound = 0;
    /**
     * 0 hides the runner icon; 1..4 pick a column of the drawable table in initAnimation.
     */
    private int animation_icon = 0;
    /**
     * Row 0..2 of the drawable tables used for the animation, detect and lap icons.
     */
    private int icon_color_setting = 0;
    /**
     * Nonzero gives a 5 ms vibration on each button tap; restore() overwrites the default.
     */
    private int tap_vibration = 1;
    /**
     * Used only when COLOR_PATTERN is nonzero: pattern n selects row n - 1. restore() passes
     * column 2 as background, column 0 as the positive LED colour and column 1 as the negative
     * one; for example, pattern 1 uses row 0.
     */
    final int color_table[][] = {
            {0xFF4B80FF, 0xFF282828, 0xFF000000},
            {0xFFFF8027, 0xFF282828, 0xFF000000},
            {0xFFFFFF00, 0xFF282828, 0xFF000000},
            {0xFFFF2828, 0xFF282828, 0xFF000000},
            {0xFF404040, 0xFF92A282, 0xFF9EAE8E},
            {0xFF404040, 0xFFE4E280, 0xFFF4F290},};
    /**
     * Set by a touch-down and cleared on resume and after start/stop or lap/reset. In STOP and
     * RESET it decides whether the option button, and in STOP also the save button, are visible.
     */
    private boolean show_option_button = false;
    AnimationDrawable frameAnimation, frameGuide;
    private ImageView iv_icon;
    private Vibrator vibrator;
    Intent serviceIntent;
    TimeCounter time_counter;
    Painter main_view;
    private String SECONDS, MINUTE, MINUTES, HOUR, HOURS;
    Tts tts;
    Resources resources;
    private boolean isPressing = false;
    /**
     * Timestamp taken at the first lap of a run and offered as the default title in the save
     * dialog; after a save it holds the title the user entered.
     */
    private String latest_lap_date = "";
    /**
     * True when the save dialog is opened from the "save?" prompt, so the counter resets after
     * saving; the save button clears it so the laps stay on screen.
     */
    boolean requestResetTimer = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature inside closeTitleBar must run before any content view is set, which
        // setContent only does later in onResume.
        super.onCreate(savedInstanceState);
        closeTitleBar();
        resources = getResources();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        player = new AudioPlayer();
        BillingOperation.getInstance().init(this);

        SECONDS = getString(R.string.SECONDS);
        MINUTE = getString(R.string.MINUTE);
        MINUTES = getString(R.string.MINUTES);
        HOUR = getString(R.string.HOUR_);
        HOURS = getString(R.string.HOURS);

        // Painter gets the configuration and real display size before any layout is inflated.
        Point size = DisplaySizeCheck.getRealSize(this);
        Painter.setDeviceStatus(resources.getConfiguration(), size);
        initTTS();

        // Empty listener handed to the service for the end of the start countdown.
        onEndOfDelay = new TheListener() {
            @Override
            public void onCallListener() {
            }
        };

        Log.d("main", "onCreate");
    }


    protected void onResume() {
        // Order matters: restore() must run before setContent(), which reads orientation, and
        // setContent() must run before the icon setup, whose findViewById calls need the new
        // layout.
        super.onResume();
        closeStatusBar();
        restore();
        setContent();
        reloadTtsLanguage();

        // onPause clears main_view, so it is fetched again from the layout inflated this time.
        if (main_view == null)
            main_view = findViewById(R.id.count_view);
        show_option_button = false;

        initAnimation(animation_icon, icon_color_setting);
        initDetectIcon(icon_color_setting);
        initLapIcon(icon_color_setting);
        Painter.setModule(module_type);
        // On first resume the service is bound and UI state is restored in onServiceConnected; on
        // later resumes the bound counter already exists, so buttons, animation and lap icon are
        // restored here from its state.
        if (time_counter == null) {
            createTimeCounter(getBaseContext());
        } else {
            switchShowButton(time_counter.getState());
            if (animation_icon != 0 && time_counter.getState() == TimeCounter.STATE.COUNT)
                startAnimation();
            if (time_counter.getSavableFlag())
                switchLapIcon(true);
        }
        lockScreenOn();
        initMic();
        startViewTask();
        Log.d("main", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("main", "onStop");
    }


    Mic mic;
    private TheListener onEndOfDelay;
    private AudioPlayer player;
    /**
     * Current and last acted-on clap states, kept across mic callbacks for edge detection.
     */
    private boolean detected_state = false;
    private boolean pre_detected_state = false;
    /**
     * Hysteresis thresholds: a level above clap_detection_level sets detected, one below
     * clap_release_level clears it, and one in between keeps the last state. For example, with
     * 3000 and 1000, a level of 2000 after a clap stays detected until it drops under 1000.
     */
    private int clap_detection_level, clap_release_level, clap_control;
    boolean isInvalidClapDetection = false;   // ignores clap detection while a dialog is shown

    void initMic() {
        // clap_control 0 means clap control is off, so no recorder is created.
        if (clap_control == 0) return;
        AudioRecord.OnRecordPositionUpdateListener update_listener = new AudioRecord.OnRecordPositionUpdateListener() {
            public void onMarkerReached(AudioRecord recorder) {
            }

            public void onPeriodicNotification(AudioRecord recorder) {
                short level = mic.getLevel(recorder);
                if (level > clap_detection_level)
                    detected_state = true;
                else if (level < clap_release_level)
                    detected_state = false;

                // Acts only on a change of state, and only the rising edge triggers onClapAction;
                // the detect icon mirrors the state. While isInvalidClapDetection is set, neither
                // the action, the icon nor pre_detected_state changes.
                if (detected_state != pre_detected_state) {
                    if (!isInvalidClapDetection) {
                        if (detected_state) {
                            onClapAction();
                            Log.d("MIC detect: ", level + " : " + clap_detection_level);
                        }
                        switchDetectIcon(detected_state);
                        pre_detected_state = detected_state;
                    }
                }
            }
        };

        // If the Mic cannot be created, clap control is saved as off, so the next restore() reads
        // 0 and initMic returns at once.
        try {
            mic = new Mic(update_listener);
        } catch (Exception e) {
            Storage.write(Storage.CLAP_CONTROL, 0);
            Storage.commit();
        }

    }

    /**
     * Maps the clap_control setting to an action for the current state. For example, with 5 a
     * first clap starts the count, later claps record laps, and a clap never stops the count.
     */
    void onClapAction() {
        if (time_counter == null) return;
        TimeCounter.STATE state = time_counter.getState();
        switch (clap_control) {
            case 1: // start only
                if (state == TimeCounter.STATE.RESET || state == TimeCounter.STATE.STOP)
                    onStartStop();
                break;
            case 2: // stop only
                // DELAY is included so that a clap can also cancel a running start countdown.
                if (state == TimeCounter.STATE.COUNT || state == TimeCounter.STATE.DELAY)
                    onStartStop();
                break;
            case 3: // start / stop toggle
                onStartStop();
                break;
            case 4: // lap only
                if (state == TimeCounter.STATE.COUNT)
                    onLapReset();
                break;
            case 5: // start, then lap while counting
                if (state == TimeCounter.STATE.RESET || state == TimeCounter.STATE.STOP) {
                    onStartStop();
                } else if (state == TimeCounter.STATE.COUNT) {
                    onLapReset();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sets button visibility, labels and icons for a state. When volume keys are assigned,
     * show_button is false and the control buttons are removed with GONE, while showParts only
     * hides the save and option buttons with INVISIBLE. The default branch covers RESET, with a
     * single start button and its spacer.
     */
    void switchShowButton(TimeCounter.STATE state) {
        boolean show_button = button_assignment !=
                Storage.getItemIndex(Storage.BUTTON_ASSIGNMENT.item_list, R.string.USE_VOLUME_KEYS);
        boolean have_save_log = time_counter == null ? false : time_counter.getSavableFlag();

        switch (state) {
            case STOP:
                appearParts(false, R.id.button_start);
                appearParts(false, R.id.space_dummy_start_button);
                appearParts(show_button, R.id.button_start_stop);
                setButtonText(R.id.button_start_stop, R.string.START);
                setButtonIcon(R.id.button_start_stop, R.mipmap.play);
                appearParts(show_button, R.id.button_lap_reset);
                setButtonText(R.id.button_lap_reset, R.string.RESET);
                setButtonIcon(R.id.button_lap_reset, R.mipmap.reset);
                // The save button needs both a touch-revealed option row and laps not yet saved.
                showParts(show_option_button & have_save_log, R.id.button_save_laps);
                showParts(show_option_button, R.id.button_option);
                break;
            case COUNT:
                appearParts(false, R.id.button_start);
                appearParts(false, R.id.space_dummy_start_button);
                appearParts(show_button, R.id.button_start_stop);
                setButtonText(R.id.button_start_stop, R.string.STOP);
                setButtonIcon(R.id.button_start_stop, R.mipmap.stop);
                appearParts(show_button, R.id.button_lap_reset);
                setButtonText(R.id.button_lap_reset, R.string.LAP);
                setButtonIcon(R.id.button_lap_reset, R.mipmap.pen);
                showParts(false, R.id.button_save_laps);
                showParts(false, R.id.button_option);
                break;
            case DELAY:
                appearParts(false, R.id.button_start);
                appearParts(false, R.id.space_dummy_start_button);
                appearParts(show_button, R.id.button_start_stop);
                setButtonText(R.id.button_start_stop, R.string.STOP);
                appearParts(show_button, R.id.button_lap_reset);
                setButtonText(R.id.button_lap_reset, R.string.LAP);
                setButtonIcon(R.id.button_start_stop, R.mipmap.stop);
                showParts(false, R.id.button_save_laps);
                showParts(false, R.id.button_option);
                break;
            default:
                appearParts(show_button, R.id.button_start);
                appearParts(show_button, R.id.space_dummy_start_button);
                appearParts(false, R.id.button_start_stop);
                appearParts(false, R.id.button_lap_reset);
                showParts(false, R.id.button_save_laps);
                showParts(show_option_button, R.id.button_option);
                break;
        }
    }


    public void onPause() {
        super.onPause();
        // Undoes lockScreenOn; the view task and mic are stopped too and rebuilt on the next
        // onResume.
        unlockScreenOn();
        deleteGuide();
        stopViewTask();
        main_view = null;
        if (mic != null)
            mic.destroy();
        Log.d("main", "onPause");
    }

    /**
     * Last state seen by the view task, so that the animation is switched only when the state
     * changes.
     */
    private TimeCounter.STATE preState = TimeCounter.STATE.RESET;

    public void onDestroy() {
        super.onDestroy();

        // Unbinding does not end a service that was also started with startService; it is stopped
        // only when the count is in RESET, so a running or stopped count survives the activity.
        if (tts != null)
            tts.destroy();

        if (service_connection != null) {
            unbindService(service_connection);
            service_connection = null;
        }
        if (time_counter != null) {
            if (time_counter.getState() == TimeCounter.STATE.RESET)
                stopService(serviceIntent);
        }
        BillingOperation.getInstance().destroy();
        Log.d("main", "onDestroy");
    }

    public void onStart() {
        super.onStart();
        Log.d("main", "onStart");
    }

    public void onRestart() {
        super.onRestart();
        Log.d("main", "onRestart");
    }

    void setPositionPortlait() {
        Painter.init(0.5f, 0.4F, 0.4F, 0.6F);
    }

    void setPositionLandscape() {
        Painter.init(0.5f, 0.5F);
    }

    /**
     * A fixed portrait, sensor landscape, or sensor-driven orientation is requested, and in each
     * case Painter.init runs before setContentView inflates the matching layout.
     */
    void setContent() {
        if (orientation == Storage.getItemIndex(Storage.ORIENTATION.item_list, R.string.PORTRAIT)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPositionPortlait();
            setContentView(R.layout.stop_watch_v);
        } else if (orientation == Storage.getItemIndex(Storage.ORIENTATION.item_list, R.string.LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setPositionLandscape();
            setContentView(R.layout.stop_watch_h);
        } else {
            // The layout follows the current orientation while the sensor may still rotate it.
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                setPositionPortlait();
                setContentView(R.layout.stop_watch_v);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                setPositionLandscape();
                setContentView(R.layout.stop_watch_h);
            }
        }
    }

    /**
     * Converts the countdown index to seconds, for example 5 gives 60 * 3 = 180; any index outside
     * 1..7 gives 0.
     */
    private int getDelayTime() {
        switch (start_count) {
            case 1:
                return 5;
            case 2:
                return 10;
            case 3:
                return 30;
            case 4:
                return 60;
            case 5:
                return 60 * 3;
            case 6:
                return 60 * 5;
            case 7:
                return 60 * 10;
            default:
                return 0;
        }
    }

    /**
     * Converts the time-signal index to an interval in seconds, for example 4 gives 30; other
     * indices give 0.
     */
    private int getTimeSignalTime() {
        switch (time_signal_time) {
            case 1:
                return 1;
            case 2:
                return 5;
            case 3:
                return 10;
            case 4:
                return 30;
            case 5:
                return 60;
            default:
                return 0;
        }
    }


    void lockScreenOn() {
        // The flag is added only when the stored choice equals the ENABLE item; onPause always
        // clears it.
        if (keep_screen_on == Storage.getItemIndex(Storage.KEEP_SCREEN_ON.item_list, R.string.ENABLE))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    void unlockScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * After stopVibration has nulled vibrator, calls here do nothing until onCreate fetches it
     * again.
     */
    void startVibration(long period) {
        if (vibrator != null)
            vibrator.vibrate(period);
    }

    void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    void playBeep(int id) {
        // The previous sound is stopped and released first, so each cue replaces any that is still
        // playing; it plays on the music stream.
        stopBeep();
        player.create(this, id, AudioManager.STREAM_MUSIC);
        player.play(false);
    }

    void stopBeep() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }


    /**
     * The guide exists only when button_assignment is nonzero; initGuide must run before
     * startGuide or stopGuide because it stores the AnimationDrawable they use.
     */
    void initGuide() {
        if (button_assignment != 0) {
            ImageView iv_guide = findViewById(R.id.image_view_guide);
            iv_guide.setBackground(getResources().getDrawable(R.drawable.animation_guide));
            frameGuide = (AnimationDrawable) iv_guide.getBackground();
        }
    }

    /**
     * Shown on connect while in RESET, and removed when a count starts and on pause.
     */
    void showGuide() {
        if (button_assignment != 0) {
            main_view.showGuideFrame();
            findViewById(R.id.image_view_guide).setVisibility(View.VISIBLE);
        }
    }

    void deleteGuide() {
        if (button_assignment != 0) {
            findViewById(R.id.image_view_guide).setVisibility(View.INVISIBLE);
            main_view.deleteGuideFrame();
        }
    }

    void startGuide() {
        if (button_assignment != 0)
            frameGuide.start();
    }

    void stopGuide() {
        if (button_assignment != 0)
            frameGuide.stop();
    }

    void initAnimation(int id, int color) {
        // Rows are colour settings and columns are icon ids; column 0 is never read because only
        // ids 1..4 use the table. For example, id 2 with colour 1 gives animation_run_gray.
        final int[][] drawable_id = new int[][]
        {{R.drawable.animation_walk_white, R.drawable.animation_walk_white, R.drawable.animation_run_white, R.drawable.animation_bicycle_white, R.drawable.animation_dog_white},
        {R.drawable.animation_walk_white, R.drawable.animation_walk_gray, R.drawable.animation_run_gray, R.drawable.animation_bicycle_gray, R.drawable.animation_dog_gray},
        {R.drawable.animation_walk_white, R.drawable.animation_walk_black, R.drawable.animation_run_black, R.drawable.animation_bicycle_black, R.drawable.animation_dog_black}};

        iv_icon = findViewById(R.id.image_view_icon);

        if (id == 1 || id == 2 || id == 3 || id == 4) {
            int drawable_id_value = drawable_id[color][id];
            iv_icon = findViewById(R.id.image_view_icon);
            iv_icon.setBackground(getResources().getDrawable(drawable_id_value));
            frameAnimation = (AnimationDrawable) iv_icon.getBackground();
        } else {
            Space s = findViewById(R.id.space_dummy_icon);
            s.setVisibility(View.VISIBLE);
            iv_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Needs frameAnimation from initAnimation; callers invoke it only when animation_icon is
     * nonzero.
     */
    void startAnimation() {
        frameAnimation.start();
    }

    void stopAnimation() {
        frameAnimation.stop();
    }

    void restore() {
        // Storage.init must come before any read.
        Storage.init(this);
        button_assignment = Storage.read(Storage.BUTTON_ASSIGNMENT);
        keep_screen_on = Storage.read(Storage.KEEP_SCREEN_ON);
        orientation = Storage.read(Storage.ORIENTATION);
        module_type = Storage.read(Storage.LED_MODULE);
        start_count = Storage.read(Storage.START_COUNT);
        start_count_sound = Storage.read(Storage.START_COUNTDOWN_SOUND);
        time_signal_time = Storage.read(Storage.TIME_SIGNAL);
        time_signal_sound = Storage.read(Storage.TIME_SIGNAL_SOUND);
        animation_icon = Storage.read(Storage.ANIMATION_ICON);
        icon_color_setting = Storage.read(Storage.ANIMATION_ICON_COLOR);
        clap_detection_level = Storage.read(Storage.CLAP_DETECT_LEVEL);
        clap_release_level = Storage.read(Storage.CLAP_RELEASE_LEVEL);
        clap_control = Storage.read(Storage.CLAP_CONTROL);

        tap_vibration = Storage.read(Storage.TAP_VIBRATION);
        Painter.setLapListSetting(Storage.read(Storage.SHOW_LAP_LIST) == 1);
        int color_pattern = Storage.read(Storage.COLOR_PATTERN);
        // Pattern 0 uses the three user-chosen colours; any other value takes a row of
        // color_table.
        if (color_pattern == 0)
            Painter.setLedColor(
                    Storage.read(Storage.BACKGROUND_COLOR),
                    Storage.read(Storage.LED_POSITIVE_COLOR),
                    Storage.read(Storage.LED_NEGATIVE_COLOR));
        else
            Painter.setLedColor(
                    color_table[color_pattern - 1][2],
                    color_table[color_pattern - 1][0],
                    color_table[color_pattern - 1][1]);
    }

    void closeTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Hides the status and navigation bars in immersive mode. The system clears these flags when
     * the user reveals the bars, so it is reapplied after touches, key actions and dialogs. Any
     * exception is only logged.
     */
    void closeStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                View decorView = getWindow().getDecorView();
                if (decorView == null)
                    return;
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        } catch (Exception e) {
            Log.d("Exception", "2");
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down reveals the option and save buttons until the next start/stop or
        // lap/reset; every touch event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeStatusBar();
            show_option_button = true;
            if (time_counter != null)
                switchShowButton(time_counter.getState());
        }
        return true;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // With on-screen buttons, all keys pass through, so the volume keys change volume as
        // usual. Otherwise volume up is start/stop, volume down is lap/reset, and other keys pass
        // through.
        if (button_assignment == Storage.getItemIndex(Storage.BUTTON_ASSIGNMENT.item_list, R.string.BUTTON_ON_SCREEN))
            return super.dispatchKeyEvent(event);
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // Holding a volume key sends repeated ACTION_DOWN events; isPressing makes one
                // press act once until ACTION_UP. Consuming the event keeps the system volume
                // unchanged, also before the service has connected.
                if (isPressing || time_counter == null) return true;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        Log.d("key", "vol down ON");
                        onLapReset();
                        isPressing = true;
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        Log.d("key", "vol up ON");
                        onStartStop();
                        isPressing = true;
                        return true;
                }
                break;
            case KeyEvent.ACTION_UP:
                // Releasing a volume key clears isPressing and is also consumed, so the release
                // does not reach the system either.
                switch (event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        Log.d("key", " RELEASE");
                        isPressing = false;
                        return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    private void tapVibration() {
        if (tap_vibration != 0)
            startVibration(5);
    }

    /**
     * The save button opens the dialog without a reset afterwards; the option button opens
     * MenuList, whose changes are read back by restore() on the next resume.
     */
    public void onButton(View v) {
        if (time_counter == null) return;
        switch (v.getId()) {
            case R.id.button_start:
            case R.id.button_start_stop:
                tapVibration();
                onStartStop();
                break;
            case R.id.button_lap_reset:
                tapVibration();
                onLapReset();
                break;
            case R.id.button_save_laps:
                requestResetTimer = false;
                showSaveLap(v.getContext(), latest_lap_date);
                break;
            case R.id.button_option:
                Intent intent_option = new Intent(this, MenuList.class);
                startActivity(intent_option);
                break;
        }
    }

    /**
     * Formats the current time as year/month/day/hour:minute:second with the default locale.
     */
    private String getDate() {
        Date current_time = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");
        return sdf1.format(current_time);
    }

    private void setButtonText(@IdRes int id, @StringRes int res) {
        ((Button) findViewById(id)).setText(res);
    }

    /**
     * Puts the icon at the start of the button text and clears the other three compound drawables.
     */
    private void setButtonIcon(@IdRes int id, @DrawableRes int res) {
        Button b = findViewById(id);
        b.setCompoundDrawablesWithIntrinsicBounds(res,0,0,0);
    }

    /**
     * The countdown is armed only when one is configured, has not already ended, and none is
     * pending, so restarting from STOP after a finished countdown starts counting at once. For
     * example, start_count 2 arms 10 seconds. The lap limit depends on the paid status and is set
     * only on a fresh start from RESET.
     */
    private void onStartStop() {
        TimeCounter.STATE state = time_counter.getState();
        if (state == TimeCounter.STATE.COUNT || state == TimeCounter.STATE.DELAY)
            time_counter.stop();
        else if (state == TimeCounter.STATE.STOP || state == TimeCounter.STATE.RESET) {
            if (start_count != 0 && time_counter.getDelayAlreadyEnd() == false && time_counter.getStartDelayCount() == 0)
                time_counter.setStartDelayCount(getDelayTime());
            if (state == TimeCounter.STATE.RESET)
                time_counter.setLapMaxNum(BillingOperation.getInstance().isPaid());
            deleteGuide();
            time_counter.start();

        }

        // State is read again because start() may have moved the counter to DELAY or COUNT.
        state = time_counter.getState();
        show_option_button = false;
        switchShowButton(state);
        closeStatusBar();
    }

    private void onLapReset() {
        TimeCounter.STATE state = time_counter.getState();
        // The first lap of a run, while no laps are pending to save, stamps latest_lap_date and
        // shows the lap icon.
        if (state == TimeCounter.STATE.COUNT) {
            if (!time_counter.getSavableFlag()) {
                latest_lap_date = getDate();
                switchLapIcon(true);
            }
            time_counter.lap();
        } else if (state == TimeCounter.STATE.STOP) {
            if (time_counter.getSavableFlag()) {
                showSaveNotify();
            } else
                resetTimer();
            show_option_button = false;
            switchShowButton(TimeCounter.STATE.RESET);
        }
        closeStatusBar();
    }

    /**
     * initAnimation reloads the icon drawable after the counter is cleared.
     */
    void resetTimer() {
        time_counter.reset();
        initAnimation(animation_icon, icon_color_setting);
    }

    /**
     * Asks whether to save the laps, with clap detection paused while the prompt is shown. Answer
     * id 0 opens the save dialog and requests a reset after saving; any other id discards the
     * laps, resets, resumes clap detection and hides the lap icon.
     */
    void showSaveNotify() {
        int[] answer = {R.string.YES, R.string.NO};
        View.OnClickListener ok = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case 0:
                        requestResetTimer = true;
                        showSaveLap(v.getContext(), latest_lap_date);
                        break;
                    default:
                        time_counter.resetSavableFlag();
                        resetTimer();
                        isInvalidClapDetection = false;
                        switchLapIcon(false);
                        break;
                }
                TimeCounter.STATE state = time_counter.getState();
                switchShowButton(state);
            }
        };
        DialogInterface.OnDismissListener ondismiss = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.closeStatusBar();
            }
        };
        new OriginalTextMessage().open(this, R.string.DO_YOU_SAVE, 0, 0, answer, false, false, ok, ondismiss);
        isInvalidClapDetection = true;
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike appearParts, which uses GONE.
     */
    private void showParts(boolean draw, @IdRes int id){
        if (draw)
            findViewById(id).setVisibility(View.VISIBLE);
        else
            findViewById(id).setVisibility(View.INVISIBLE);
    }

    private void appearParts(boolean draw, @IdRes int id){
        if (draw)
            findViewById(id).setVisibility(View.VISIBLE);
        else
            findViewById(id).setVisibility(View.GONE);
    }

    private void deleteButton(boolean draw, @IdRes int id){
        findViewById(id).setBackgroundResource(draw ? R.drawable.button_state : R.drawable.button_del_state);
    }

    /**
     * On connect, the service from the binder is shared with Painter and given the delay listener.
     * startService is also called so that the service outlives unbinding. The guide is shown only
     * in RESET, and the lap icon is restored if laps are still unsaved.
     */
    ServiceConnection service_connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            time_counter = ((TimeCounter.MyBinder) service).getService();
            Painter.setTimeCounter(time_counter);
            time_counter.setListenerForEndOfDelay(onEndOfDelay);
            startService(serviceIntent);
            switchShowButton(time_counter.getState());
            if (time_counter.getState() == TimeCounter.STATE.RESET) {
                initGuide();
                showGuide();
                startGuide();
            }
            if (time_counter.getSavableFlag())
                switchLapIcon(true);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            // With time_counter null, the input handlers and the view task do nothing.
            time_counter = null;
        }
    };

    private void createTimeCounter(Context con) {
        // BIND_AUTO_CREATE creates the service if needed; binding is asynchronous, so time_counter
        // stays null until onServiceConnected.
        serviceIntent = new Intent(getBaseContext(), TimeCounter.class);
        bindService(serviceIntent, service_connection, BIND_AUTO_CREATE);
    }

    /**
     * Tts.onInit handles the engine status first, and then a single space is spoken.
     */
    public void onInit(int status) {
        Tts.onInit(this, tts, status);
        if (tts != null)
            tts.speak(" ");
    }


    private void initTTS() {
        // Created once, with the activity as both context and init listener.
        if (tts == null)
            tts = new Tts(this, this);
    }

    private void reloadTtsLanguage() {
        // The language code comes from the CODE string resource, and it is set again on each
        // resume.
        Locale locale = new Locale(getString(R.string.CODE));
        if (tts != null)
            tts.setLocale(locale);
    }

    /**
     * Last countdown value and last elapsed second handled, so each cue fires once even though the
     * task runs every 10 ms.
     */
    private int preDelayCount = 0;
    private int preTime = -1;

    /**
     * Runs on the Timer thread: postInvalidate may be called from there, while animation changes
     * are posted to the UI thread.
     */
    private void startViewTask() {
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                if (time_counter != null) {
                    if (main_view != null)
                        try {
                            main_view.postInvalidate();
                        } catch (Exception e){

                        }
                    if (animation_icon != 0) {

                        // Animation is started or stopped only when the state changes, not on
                        // every tick, and on the UI thread, which owns the views.
                        if (time_counter.getState() != preState) {
                            preState = time_counter.getState();
                            switch (preState) {
                                case COUNT:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            startAnimation();
                                        }
                                    });
                                    break;
                                default:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            stopAnimation();
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                    // Countdown cues, for example with start_count_sound 4: counts above 3 give a
                    // 100 ms vibration and the countdown beep, 3 to 1 give 500 ms and the ready
                    // beep, and 0 gives 2000 ms and the start beep. Speech modes 2 and 5 speak
                    // each number, and "start" at 0.
                    if (start_count_sound != 0 && time_counter.getState() == TimeCounter.STATE.DELAY) {
                        if (preDelayCount != time_counter.getStartDelayCount()) {
                            int delay_count = time_counter.getStartDelayCount();
                            if (delay_count <= 3 && delay_count >= 1) {
                                if (start_count_sound >= 3)
                                    startVibration(500);
                                if (start_count_sound == 1 || start_count_sound == 4)
                                    playBeep(R.raw.ready);
                            } else if (delay_count == 0) {
                                if (start_count_sound >= 3)
                                    startVibration(2000);
                                if (start_count_sound == 1 || start_count_sound == 4)
                                    playBeep(R.raw.start);
                                else if (start_count_sound == 2 || start_count_sound == 5)
                                    tts.speak("start");
                            } else {
                                if (start_count_sound >= 3)
                                    startVibration(100);
                                if (start_count_sound == 1 || start_count_sound == 4)
                                    playBeep(R.raw.countdown);
                            }
                            if (delay_count != 0 && (start_count_sound == 2 || start_count_sound == 5))
                                tts.speak(String.valueOf(delay_count));
                            preDelayCount = delay_count;
                        }

                    } else if (time_signal_time != 0 && time_counter.getState() == TimeCounter.STATE.COUNT) {
                        int secs = time_counter.getSecondsOnly();
                        int mins = time_counter.getMinutesOnly();
                        int hours = time_counter.getHoursOnly();
                        int total_secs = mins * 60 + secs + hours * 3600;
                        if (total_secs != 0 && total_secs != preTime && total_secs % getTimeSignalTime() == 0) {
                            if (time_signal_sound == 2 || time_signal_sound == 3 || time_signal_sound == 4)
                                startVibration(100);
                            if (time_signal_sound == 0 || time_signal_sound == 3)
                                playBeep(R.raw.beep);
                            else if (time_signal_sound == 1 || time_signal_sound == 4) {
                                if (secs != 0) {
                                    // With a one-second interval, only the bare number is spoken.
                                    if (time_signal_time == 1)
                                        tts.speak(String.valueOf(secs));
                                    else
                                        tts.speak(String.valueOf(secs) + SECONDS);
                                } else if (mins == 1)
                                    tts.speak(String.valueOf(mins) + MINUTE);
                                else if (mins != 0)
                                    tts.speak(String.valueOf(mins) + MINUTES);
                                else if (hours == 1)
                                    tts.speak(String.valueOf(hours) + HOUR);
                                else if (hours != 0)
                                    tts.speak(String.valueOf(hours) + HOURS);
                            }
                        }
                        // Updated on every COUNT tick, so a second already signalled is not
                        // signalled again on the next ticks.
                        preTime = total_secs;
                    }
                }
            }
        };
        // Runs every 10 ms at a fixed rate, starting after 10 ms.
        timer.scheduleAtFixedRate(task, 10, 10);
    }

    private void stopViewTask() {
        // A cancelled Timer cannot be scheduled again, so both are dropped and startViewTask
        // builds new ones.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap and starts with the given title. OK
     * saves the counter's lap log under the edited title, clears the savable flag, resets if
     * requested and hides the lap icon. Cancel leaves the laps savable, and either way the dismiss
     * listener resumes clap detection.
     */
    public void showSaveLap(final Context con, final String title) {
        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_lap);
        dialog.setCancelable(false);
        EditText et = dialog.findViewById(R.id.edit_text_title);
        et.setText(title, TextView.BufferType.NORMAL);
        View.OnClickListener ok = new View.OnClickListener() {
            public void onClick(final View v) {
                EditText et = dialog.findViewById(R.id.edit_text_title);
                latest_lap_date = et.getText().toString();
                Utility.saveLaps(latest_lap_date, time_counter.lap_log_list);
                time_counter.resetSavableFlag();
                if (requestResetTimer)
                    resetTimer();
                TimeCounter.STATE state = time_counter.getState();
                switchShowButton(state);
                switchLapIcon(false);
                dialog.dismiss();
            }
        };
        View.OnClickListener cancel = new View.OnClickListener() {
            public void onClick(final View v) {
                dialog.dismiss();
            }
        };
        Button ok_button = dialog.findViewById(R.id.button_save_lap_ok);
        ok_button.setOnClickListener(ok);

        Button cancel_button = dialog.findViewById(R.id.button_save_lap_cancel);
        cancel_button.setOnClickListener(cancel);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                isInvalidClapDetection = false;
                MainActivity.this.closeStatusBar();
            }
        });

        dialog.show();
    }


    ImageView iv_detect, iv_lap;

    /**
     * pat selects the drawable for the colour setting, from 0 to 2; the icon starts hidden and is
     * shown by the mic callback.
     */
    void initDetectIcon(int pat) {
        final int [] drawable_id = new int[]
        {R.drawable.detect, R.drawable.detect_g, R.drawable.detect_b};
        iv_detect = findViewById(R.id.image_view_detect);
        iv_detect.setBackground(getResources().getDrawable(drawable_id[pat]));
        switchDetectIcon(false);
    }

    void switchDetectIcon(boolean isOn) {
        if (isOn)
            iv_detect.setVisibility(View.VISIBLE);
        else
            iv_detect.setVisibility(View.INVISIBLE);
    }


    /**
     * The icon starts hidden; onResume and onServiceConnected show it again when the counter still
     * has unsaved laps.
     */
    void initLapIcon(int pat) {
        final int [] drawable_id = new int[]
        {R.drawable.lap, R.drawable.lap_g, R.drawable.lap_b};
        iv_lap = findViewById(R.id.image_view_lap);
        iv_lap.setBackground(getResources().getDrawable(drawable_id[pat]));
        switchLapIcon(false);
    }

    void switchLapIcon(boolean isOn) {
        if (isOn)
            iv_lap.setVisibility(View.VISIBLE);
        else
            iv_lap.setVisibility(View.INVISIBLE);
    }

}
