/*
 * Tests the system settings screen against stored values, along with Storage's defaults and index
 * lookup and the free edition's item lists. choose taps a settings button and then a row of the
 * list dialog it opens. Each row's id is its index in the parameter's item_list, and accepting a
 * row writes that index to Storage. Pro-only rows are refused with a FREE_FUNCTION_LIMIT message
 * and store nothing. Choices that clash with clap control ask first and turn clap control off on
 * YES.
 */
package com.meltero.nosnow;

import static com.meltero.nosnow.MenuTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SystemSetting, Storage's defaults and indexes, and the free edition's item lists. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void settingsShowStoreAndGuardTheirValues() throws Exception {
        // Values are written and committed before the activity starts because the screen reads
        // them when it is created; START_COUNT index 1 is shown as 5 seconds.
        Storage.write(Storage.START_COUNT, 1);
        Storage.write(Storage.CLAP_CONTROL, 1);
        Storage.commit();
        SystemSetting s = open(openMenu(Host.start().get()), R.id.button_system_setting, SystemSetting.class);
        assertShown(s, R.id.button_keep_screen_on);

        assertEquals(str(R.string._5_SECONDS), text(s, R.id.button_start_count));
        assertEquals(View.VISIBLE, vis(s, R.id.button_start_countdown_sound));
        assertEquals(View.GONE, vis(s, R.id.button_time_signal_sound)); // time signal OFF

        // Row 1 of the orientation list is PORTRAIT; the stored index and the button label both
        // change at once.
        choose(s, R.id.button_orientation, 1);
        assertEquals(1, Storage.read(Storage.ORIENTATION));
        assertEquals(str(R.string.PORTRAIT), text(s, R.id.button_orientation));

        // Pro-only: a 5 s time signal is refused and nothing is stored.
        choose(s, R.id.button_time_signal, 2);
        // Index 2 of the time-signal list is pro-only, so the latest dialog is the limit message,
        // not the list.
        assertEquals(str(R.string.FREE_FUNCTION_LIMIT), text(ShadowDialog.getLatestDialog(), R.id.org_title));
        // TIME_SIGNAL keeps its default index 0.
        assertEquals(0, Storage.read(Storage.TIME_SIGNAL));

        // With clap control on, a countdown sound asks first; YES stores it and clap control off.
        choose(s, R.id.button_start_countdown_sound, 2);
        // The confirmation names clap control in its message rather than its title, so org_msg is
        // checked.
        answerYes(R.id.org_msg, R.string.CONFIRM_CLAP_OFF);
        assertEquals(2, Storage.read(Storage.START_COUNTDOWN_SOUND));
        assertEquals(0, Storage.read(Storage.CLAP_CONTROL));
        assertEquals(str(R.string.VOICE), text(s, R.id.button_start_countdown_sound));

        // Clap control on again (as ClapLevelAdjust stores it); the time signal asks likewise.
        Storage.write(Storage.CLAP_CONTROL, 1);
        // The commit makes the value visible to the screen's next read, which happens when the
        // next choice is made.
        Storage.commit();
        choose(s, R.id.button_time_signal, 1);
        answerYes(R.id.org_msg, R.string.CONFIRM_CLAP_OFF);
        assertEquals(1, Storage.read(Storage.TIME_SIGNAL));
        assertEquals(0, Storage.read(Storage.CLAP_CONTROL));
        assertEquals(str(R.string.PER_1_SECONDS), text(s, R.id.button_time_signal));
        // Once the time signal is on, its sound row appears.
        assertEquals(View.VISIBLE, vis(s, R.id.button_time_signal_sound));

        // A parent set OFF hides its sound row.
        choose(s, R.id.button_start_count, 0);
        assertEquals(View.GONE, vis(s, R.id.button_start_countdown_sound));
    }

    @Test
    public void freshStorageGivesTheDefaultsAndIndexesMatchTheirLabels() {
        // Each pair is a parameter and the label its default index must point to, so a changed
        // default or a reordered item_list fails here.
        Object[][] defaults = {
                {Storage.KEEP_SCREEN_ON, R.string.ENABLE}, {Storage.TAP_VIBRATION, R.string.ON},
                {Storage.START_COUNT, R.string.OFF}, {Storage.TIME_SIGNAL, R.string.OFF},
                {Storage.TIME_SIGNAL_SOUND, R.string.BEEPS}, {Storage.CLAP_CONTROL, R.string.OFF},
                {Storage.BUTTON_ASSIGNMENT, R.string.BUTTON_ON_SCREEN}, {Storage.COLOR_PATTERN, R.string.LED_ORANGE}};
        for (Object[] d : defaults) {
            Storage.StorageParameter p = (Storage.StorageParameter) d[0];
            // The storage_tag is the failure message, naming the parameter whose default does not
            // match.
            assertEquals(p.storage_tag, str((int) d[1]), str(p.item_list[Storage.read(p)]));
        }
        // The colour parameters hold ARGB ints, not list indexes.
        assertEquals(0xff000000, Storage.read(Storage.BACKGROUND_COLOR));
        assertEquals(0xff4b80ff, Storage.read(Storage.LED_POSITIVE_COLOR));
        // No laps are saved, so the stored log is the empty string.
        assertEquals("", Storage.readString(Storage.LAP_LOGS));

        // MainActivity compares stored indexes with these.
        assertEquals(1, Storage.getItemIndex(Storage.BUTTON_ASSIGNMENT.item_list, R.string.USE_VOLUME_KEYS));
        // The index is the label's position in the list: LANDSCAPE sits at 2, after PORTRAIT at 1.
        assertEquals(2, Storage.getItemIndex(Storage.ORIENTATION.item_list, R.string.LANDSCAPE));
        assertEquals(1, Storage.getItemIndex(Storage.KEEP_SCREEN_ON.item_list, R.string.ENABLE));
        // A label missing from the list gives 0, the same value as the first item's index.
        assertEquals(0, Storage.getItemIndex(Storage.ORIENTATION.item_list, R.string.ENABLE)); // absent
    }

    /**
     * Each free list must keep its stored list's positions: row i is item i's label, "(PRO)" marked
     * when pro-only, and exactly the marked rows are refused.
     */
    @Test
    public void freeListsMatchTheStoredListsAndRefuseOnlyProRows() throws Exception {
        MenuList menu = openMenu(Host.start().get());
        SystemSetting s = open(menu, R.id.button_system_setting, SystemSetting.class);
        Customize c = open(menu, R.id.button_customize, Customize.class);
        // The last argument is how many rows of each list must be marked (PRO) and refused.
        checkFreeList(s, R.id.button_start_count, Storage.START_COUNT, 3);
        checkFreeList(s, R.id.button_time_signal, Storage.TIME_SIGNAL, 4);
        checkFreeList(c, R.id.button_color_pattern, Storage.COLOR_PATTERN, 1);
    }

    static void checkFreeList(Activity a, int button, Storage.StorageParameter param, int proRows) {
        int refused = 0;
        // The list is reopened for every row, so each row is tried from a fresh dialog and the
        // latest dialog is always that list.
        for (int i = 0; i < param.item_list.length; i++) {
            a.findViewById(button).performClick();
            Dialog list = ShadowDialog.getLatestDialog();
            String label = ((Button) list.findViewById(i)).getText().toString();
            boolean pro = label.endsWith(" (PRO)");
            // " (PRO)" is six characters long; stripping it must leave exactly item i's label,
            // which keeps the free list in step with the stored positions.
            assertEquals(str(param.item_list[i]), pro ? label.substring(0, label.length() - 6) : label);
            int before = Storage.read(param);
            list.findViewById(i).performClick();
            Dialog shown = ShadowDialog.getLatestDialog();
            // A refused row shows the limit message and leaves the stored value as it was before
            // the tap.
            if (pro) {
                refused++;
                assertEquals(str(R.string.FREE_FUNCTION_LIMIT), text(shown, R.id.org_title));
                assertEquals(before, Storage.read(param));
            } else {
                // An accepted row opens no new dialog and stores i itself.
                assertEquals(list, shown);
                assertEquals(i, Storage.read(param));
            }
        }
        // The number of marked rows must match exactly, so a row that is wrongly marked or wrongly
        // unmarked fails.
        assertEquals(proRows, refused);
    }
}
