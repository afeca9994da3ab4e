/*
 * Keeps the app's settings in private SharedPreferences named after the package, behind static
 * helpers. init opens the store once and builds one StorageParameter per setting, pairing its key
 * with a default and, for choice settings, a list of label resource ids. read and readString look
 * up a key and fall back to that default. write and writeString only stage changes in one shared
 * editor, and commit saves everything staged so far. Callers therefore need init first, then reads
 * and writes, then commit.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    /**
     * Both are set once by init and shared by every caller. All writes land in this single editor
     * and stay pending until commit, so writes made from different places are saved together by
     * whichever commit comes next.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor edit;
    /**
     * These stay null until init runs. For choice settings the stored int is an index into
     * item_list, so the label shown is item_list[value].
     */
    public static StorageParameter BUTTON_ASSIGNMENT, ORIENTATION, START_COUNT, START_COUNTDOWN_SOUND,
            TIME_SIGNAL_SOUND, TIME_SIGNAL, CONTROL_WITH_SOUND, BACKGROUND_COLOR, LED_POSITIVE_COLOR, LED_NEGATIVE_COLOR, LED_MODULE,
            SHOW_LAP_LIST, LAP_LOGS, ANIMATION_ICON, ANIMATION_ICON_COLOR, CLAP_CONTROL, CLAP_DETECT_LEVEL, CLAP_RELEASE_LEVEL, COLOR_PATTERN, TAP_VIBRATION, KEEP_SCREEN_ON;

    /**
     * Each array lists string resource ids in index order, and the position, not the id, is what
     * gets stored. Reordering or inserting entries changes the meaning of values already saved.
     */
    private static final int button_assignment_items[] = {R.string.BUTTON_ON_SCREEN, R.string.USE_VOLUME_KEYS, R.string.BOTH};
    private static final int orientation_items[] = {R.string.AUTO, R.string.PORTRAIT, R.string.LANDSCAPE};
    private static final int start_count_items[] = {R.string.OFF, R.string._5_SECONDS, R.string._10_SECONDS, R.string._30_SECONDS, R.string._1_MINUTE};
    private static final int delayed_start_sound_vibtation_items[] = {R.string.OFF, R.string.BEEPS, R.string.VOICE, R.string.VIBRATION, R.string.BEEP_VIBRATION, R.string.VOICE_VIBRATION};
    private static final int timegignal_sound_vibtation_items[] = {R.string.BEEPS, R.string.VOICE, R.string.VIBRATION, R.string.BEEP_VIBRATION, R.string.VOICE_VIBRATION};
    private static final int common_on_off_items[] = {R.string.OFF, R.string.ON};
    private static final int common_enable_disable_items[] = {R.string.DISABLE, R.string.ENABLE};
    private static final int time_signal_items[] = {R.string.OFF, R.string.PER_1_SECONDS, R.string.PER_5_SECONDS, R.string.PER_10_SECONDS, R.string.PER_30_SECONDS, R.string.PER_1_MINUTE};
    private static final int control_with_sound_items[] = {R.string.OFF, R.string.START_MEASUREMENT, R.string.STOP_MEASUREMENT, R.string.RECORD_A_LAP};
    private static final int led_module_items[] = {R.string._7SEG, R.string._7SEG2, R.string.CIRCLE_MATRIX, R.string.ROUND_RECTANGULAR_MATRIX, R.string.RECTANGULAR_MATRIX};
    private static final int animation_icon_items[] = {R.string.OFF, R.string.WALK, R.string.RUN, R.string.BICYCLE, R.string.DOG};
    private static final int animation_icon_color_items[] = {R.string.WHITE, R.string.GRAY, R.string.BLACK};
    private static final int clap_control_items[] = {R.string.OFF, R.string.START, R.string.STOP, R.string.START_STOP, R.string.LAP, R.string.START_LAP};
    private static final int color_pattern_items[] = {R.string.EDIT_COLOR, R.string.LED_BLUE, R.string.LED_ORANGE, R.string.LED_YELLOW,
            R.string.LED_RED, R.string.LIQUID_CRYSTAL_GRAY, R.string.LIQUID_CRYSTAL_GREEN};
    private static final int color_pattern_free_items[] = {R.string.LED_BLUE, R.string.LED_ORANGE, R.string.LED_YELLOW,
            R.string.LED_RED, R.string.LIQUID_CRYSTAL_GRAY, R.string.LIQUID_CRYSTAL_GREEN};


    /**
     * Describes one stored setting: its key, its default and, for choice settings, its labels.
     * Only the default matching type is filled; the other stays 0 or null.
     */
    public static class StorageParameter {
        enum TYPE {INTEGER, STRING}
        TYPE type;
        int initial_id;
        String initial_text;
        String storage_tag;
        int[] item_list;

        StorageParameter(String tag, int[] ilist, int id) {
            initial_id = id;
            storage_tag = tag;
            item_list = ilist;
            type = TYPE.INTEGER;
        }

        StorageParameter(String tag, int[] ilist, String s) {
            initial_text = s;
            storage_tag = tag;
            item_list = ilist;
            type = TYPE.STRING;
        }
    }

    /**
     * Must run before any read or write, since those call sp directly and would throw
     * NullPointerException. A second call returns at once, so the first Context's preferences stay
     * in use and the parameter objects are not rebuilt.
     */
    public static void init(Context context) {

        if (sp != null) {
            return;// already initialized
        }
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        edit = sp.edit();

        BUTTON_ASSIGNMENT = new StorageParameter("button_assignment", button_assignment_items, 0);// 0:button_on_screen
        KEEP_SCREEN_ON = new StorageParameter("keep_screen_on", common_enable_disable_items, 1);//enable
        ORIENTATION = new StorageParameter("orientation", orientation_items, 0);//0:auto
        START_COUNT = new StorageParameter("start_count", start_count_items, 0);//0:off
        START_COUNTDOWN_SOUND = new StorageParameter("start_countdown_sound", delayed_start_sound_vibtation_items, 0);//0:none
        TIME_SIGNAL_SOUND = new StorageParameter("time_signal_sound", timegignal_sound_vibtation_items, 0);//0:beeps
        TIME_SIGNAL = new StorageParameter("time_signal", time_signal_items, 0);//0:off,1:1second
        CONTROL_WITH_SOUND = new StorageParameter("control_with_sound", control_with_sound_items, 0);//0:off

        // With a null item_list the int is stored as a raw ARGB color rather than an index. For
        // example, 0xff000000 is opaque black.
        BACKGROUND_COLOR = new StorageParameter("background_color", null, 0xff000000);//black
        LED_POSITIVE_COLOR = new StorageParameter("led_positive_color", null, 0xff4b80ff);// blue
        LED_NEGATIVE_COLOR = new StorageParameter("led_negative", null, 0xff282828);
        LED_MODULE = new StorageParameter("led_module", led_module_items, 0);//0:7seg

        SHOW_LAP_LIST = new StorageParameter("show_lap_list", common_enable_disable_items, 0);//disable
        LAP_LOGS = new StorageParameter("lap_logs", null, "");
        ANIMATION_ICON = new StorageParameter("animation_icon", animation_icon_items, 0);//0:off
        ANIMATION_ICON_COLOR = new StorageParameter("animation_icon_color", animation_icon_color_items, 0);//0:white
        CLAP_CONTROL = new StorageParameter("clap_control", clap_control_items, 0);// 0: OFF
        // These are plain numbers with no label list. The detect default, 2000, is higher than the
        // release default, 1000.
        CLAP_DETECT_LEVEL = new StorageParameter("clap_detect_level", null, 2000);
        CLAP_RELEASE_LEVEL = new StorageParameter("clap_release_level", null, 1000);
        COLOR_PATTERN = new StorageParameter("color_pattern", color_pattern_items, 2);//LED orange

        TAP_VIBRATION = new StorageParameter("tap_vibration", common_on_off_items, 1);//on

    }

    /**
     * Returns the saved int for the key, or initial_id if the key was never saved. Values staged
     * by write but not yet committed are not seen here.
     */
    public static int read(StorageParameter param) {
        return sp.getInt(param.storage_tag, param.initial_id);
    }

    /**
     * Same lookup for text settings; for example, LAP_LOGS falls back to its initial_text.
     */
    public static String readString(StorageParameter param) {
        return sp.getString(param.storage_tag, param.initial_text);
    }

    /**
     * Only stages the value in the shared editor; nothing is saved until commit().
     */
    public static void write(StorageParameter param, int value) {
        edit.putInt(param.storage_tag, value);
    }

    public static void writeString(StorageParameter param, String str) {
        edit.putString(param.storage_tag, str);
    }

    /**
     * Saves all staged changes synchronously on the calling thread.
     */
    public static void commit() {
        edit.commit();
    }

    /**
     * Linear search for the position of a resource id in a label list, returning the first match.
     * When nothing matches it returns 0, which looks the same as a match at index 0. Example:
     * VOICE in timegignal_sound_vibtation_items gives 1.
     */
    public static int getItemIndex(int[] item_list, int item) {
        for (int i = 0; i < item_list.length; i++) {
            if (item_list[i] == item) return i;
        }
        return 0;
    }
}
