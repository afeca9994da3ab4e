/*
 * Tests the app's own dialog classes against an empty Activity. Each dialog is opened with a
 * record listener that logs clicked view ids into taps, and the helpers read the latest dialog by
 * walking its decor view. The final taps list checks the order and ids of every report; item
 * listeners add 10 or 20 so their taps stand apart from button taps.
 */
package com.meltero.nosnow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.text.InputType;
import android.view.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.util.*;

/** The app's own dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    Activity activity;
    final List<Integer> taps = new ArrayList<>();
    /**
     * Buttons report their position in the dialog as view id, so taps holds indexes.
     */
    final View.OnClickListener record = v -> taps.add(v.getId());

    @Before
    public void setUp() throws Exception {
        Host.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Visible views of exactly this class in the latest dialog, in layout order. */
    static <T extends View> List<T> views(Class<T> cls) {
        List<T> out = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cls, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
        // A view that is not VISIBLE hides its whole subtree from the result.
        if (v.getVisibility() != View.VISIBLE) return;
        // This is an exact class match: RadioButton and CheckBox extend Button, so a Button query
        // leaves them out, and a TextView query leaves out all buttons.
        if (v.getClass() == cls) out.add((T) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
    }

    static List<String> texts(Class<? extends TextView> cls) {
        List<String> out = new ArrayList<>();
        for (TextView v : views(cls)) out.add(v.getText().toString());
        return out;
    }

    static void click(int index) {
        // index counts only visible plain Buttons, in layout order.
        views(Button.class).get(index).performClick();
    }

    static boolean showing() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void listsReportTheTappedIndexAndTheCheckedStates() {
        new OriginalList().open(activity, R.string.CLAP_CONTROL, 0, new int[] {R.string.OFF, R.string.START}, record);
        assertEquals(List.of("Off", "Start"), texts(Button.class));
        // Tapping entry 1 reports 1 and closes the list.
        click(1);
        assertFalse(showing());

        OriginalRadioList radio = new OriginalRadioList();
        radio.open(activity, R.string.ORIENTATION, 0, new String[] {"a", "b", "c"},
                new int[] {R.string.OK, R.string.NO}, 1, v -> taps.add(10 + v.getId()), record);
        assertEquals(List.of("a", "b", "c"), texts(RadioButton.class));
        assertEquals(List.of("OK", "No"), texts(Button.class));
        // Item 1 starts checked from the index passed to open; tapping item 2 moves the check,
        // keeps the dialog open and reports 12.
        assertTrue(radio.item[1].isChecked());
        radio.item[2].performClick();
        assertTrue(radio.item[2].isChecked() && !radio.item[1].isChecked() && showing());
        click(1);
        assertFalse(showing());

        OriginalCheckList check = new OriginalCheckList();
        check.open(activity, R.string.TIME_SIGNAL, 0, new String[] {"x", "y"}, new int[] {R.string.OK},
                new boolean[] {true, false}, v -> taps.add(20 + v.getId()), record);
        assertEquals(List.of("x", "y"), texts(CheckBox.class));
        check.item[0].performClick();
        check.item[1].performClick();
        click(0);
        // Both boxes toggle, so {true, false} becomes {false, true}; OK reports 0 and closes the
        // dialog.
        assertTrue(!check.isChecked(0) && check.isChecked(1));
        assertFalse(showing());
        // In order: 1 from the list, 12 from radio item 2, 1 from No, 20 and 21 from the check
        // items, and 0 from OK.
        assertEquals(List.of(1, 12, 1, 20, 21, 0), taps);
    }

    @Test
    public void textMessageShowsItsButtonsAndMessageAndReportsTheIndex() {
        int[] four = {R.string.YES, R.string.NO, R.string.OK, R.string.START};
        new OriginalTextMessage().open(activity, R.string.TIME_SIGNAL, 0, R.string.CONFIRM_SOUND_OFF, four, false, false, record);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Time signal", activity.getString(R.string.CONFIRM_SOUND_OFF)), texts(TextView.class));
        assertEquals(List.of("Yes", "No", "OK", "Start"), texts(Button.class));
        // This dialog cannot be cancelled; button 2, OK, reports 2 and closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.org_btn2).performClick();
        assertFalse(dialog.isShowing());

        new OriginalTextMessage().open(activity, R.string.TIME_SIGNAL, 0, R.string.OK, new int[] {R.string.OK}, false, true, record);
        assertEquals(List.of("OK"), texts(Button.class));
        click(0);
        assertFalse(showing());
        assertEquals(List.of(2, 0), taps);

        // With a null message and no buttons, only the title remains and the button row is GONE.
        new OriginalTextMessage().open(activity, R.string.TIME_SIGNAL, 0, (String) null, null, false, true, null, null);
        assertEquals(List.of("Time signal"), texts(TextView.class));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.org_buttons).getVisibility());
    }

    @Test
    public void editTextComparisonTableAndProgressingOpenAndClose() {
        OriginalEditTextList edit = new OriginalEditTextList();
        edit.open(activity, R.string.SAVE, 0, new String[] {"one", "two"}, new String[] {"L1", "L2"},
                InputType.TYPE_CLASS_TEXT, new int[] {R.string.OK, R.string.NO}, record);
        assertEquals(List.of("one", "two"), texts(EditText.class));
        // getString(1) still gives the typed text after OK has closed the dialog.
        views(EditText.class).get(1).setText("typed");
        click(0);
        assertEquals("typed", edit.getString(1));
        assertFalse(showing());

        new OriginalComparisonTable().open(activity, R.string.ADS, new int[] {R.string.DELAYED_START},
                R.string.FREE_VERSION, new int[] {R.string.LIMITED}, R.string.PRO_VERSION, new int[] {R.string.CHECK}, 0, record);
        // The CHECK entry in the pro column is drawn as the check mipmap.
        assertEquals(R.mipmap.check, shadowOf(views(ImageView.class).get(0).getDrawable()).getCreatedFromResId());
        assertTrue(texts(TextView.class).contains("Limited"));
        // This button has no id, so it reports View.NO_ID, and the table stays open.
        click(0);
        assertTrue(showing());
        assertEquals(List.of(0, View.NO_ID), taps);

        OriginalProgressing progress = new OriginalProgressing();
        // init comes before open, and close dismisses the dialog after the animation has started.
        progress.init(activity);
        progress.open(activity, R.drawable.animation_wait, R.string.NOW_LOADING);
        assertEquals(List.of(activity.getString(R.string.NOW_LOADING)), texts(TextView.class));
        progress.startAnimation();
        progress.close();
        assertFalse(showing());
    }
}
