/*
 * Tests the Customize screen: each choice list writes its index to Storage and relabels its
 * button, the pro-only colour editing stays locked, and colours picked in ColorPicker are stored,
 * shown as button text colours and drawn on the stopwatch screen. Navigation and dialog helpers
 * come from MenuTest, and pick drives one ColorPicker session. setUp fixes the stored colour
 * pattern at 0, so each test starts from the same screen layout.
 */
package com.meltero.nosnow;

import static com.meltero.nosnow.MenuTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Customize, and custom colours through ColorPicker. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Colour editing is pro-only; the free user's stored pattern 0 is where it begins.
        Storage.write(Storage.COLOR_PATTERN, 0);
        // Stored before Host.start, so the screens open with pattern 0.
        Storage.commit();
    }

    @Test
    public void customizeStoresEachChoiceAndShowsItsLabel() throws Exception {
        Customize c = open(openMenu(Host.start().get()), R.id.button_customize, Customize.class);
        assertShown(c, R.id.button_button_assignment);
        assertEquals(str(R.string.EDIT_COLOR), text(c, R.id.button_color_pattern));
        assertEquals(View.VISIBLE, c.findViewById(R.id.button_led_negative_color).getVisibility());

        // Each row holds the button, its Storage key, the index chosen and the label expected
        // afterwards.
        Object[][] choices = {
                {R.id.button_button_assignment, Storage.BUTTON_ASSIGNMENT, 2, R.string.BOTH},
                {R.id.button_animation_icon, Storage.ANIMATION_ICON, 3, R.string.BICYCLE},
                {R.id.button_animation_icon_color, Storage.ANIMATION_ICON_COLOR, 1, R.string.GRAY},
                {R.id.button_led_module, Storage.LED_MODULE, 4, R.string.RECTANGULAR_MATRIX},
                {R.id.button_show_lap_list, Storage.SHOW_LAP_LIST, 1, R.string.ENABLE},
                {R.id.button_color_pattern, Storage.COLOR_PATTERN, 5, R.string.LIQUID_CRYSTAL_GRAY}};
        for (Object[] ch : choices) {
            choose(c, (int) ch[0], (int) ch[2]);
            assertEquals(ch[2], Storage.read((Storage.StorageParameter) ch[1]));
            assertEquals(str((int) ch[3]), text(c, (int) ch[0]));
        }
        // After pattern 5 is chosen, the LED-off colour button is hidden, unlike under pattern 0.
        assertEquals(View.GONE, c.findViewById(R.id.button_led_negative_color).getVisibility());

        // EDIT_COLOR is pro-only: the free limit shows and nothing changes.
        choose(c, R.id.button_color_pattern, 0);
        assertEquals(str(R.string.FREE_FUNCTION_LIMIT), text(ShadowDialog.getLatestDialog(), R.id.org_title));
        assertEquals(5, Storage.read(Storage.COLOR_PATTERN));
        // With the pattern still 5, the background colour button stays hidden.
        assertEquals(View.GONE, c.findViewById(R.id.button_background_color).getVisibility());
    }

    /** Opens the picker from a colour button, touches its view at (x, y), then OK or Back. */
    static void pick(Customize c, int button, float x, float y, boolean ok) {
        ColorPicker p = open(c, button, ColorPicker.class);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough for the view to take the point; obtain takes the down
        // time, event time, action, x, y and meta state.
        p.findViewById(R.id.color_picker_view).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (ok) p.findViewById(R.id.button_color_picker_ok).performClick();
        else p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    static int textColor(Customize c, int button) {
        return ((Button) c.findViewById(button)).getCurrentTextColor();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedColoursAreStoredShownAndDrawn() throws Exception {
        ActivityController<MainActivity> main = Host.start();
        Customize c = open(openMenu(main.get()), R.id.button_customize, Customize.class);

        // Background: a touch on the hue ring at angle 0 picks red.
        pick(c, R.id.button_background_color, 370, 200, true);
        assertEquals(0xFFFF0000, Storage.read(Storage.BACKGROUND_COLOR));
        // The colour shows up in two places: in Storage and as the button's text colour.
        assertEquals(0xFFFF0000, textColor(c, R.id.button_background_color));

        // LED on: the picker opens at the stored blue, so a touch in the square keeps its hue.
        pick(c, R.id.button_led_positive_color, 299, 100, true);
        // The expected value keeps the hue of 0xff4b80ff and sets saturation 0.995 and value 1,
        // the point that (299, 100) reaches in the square.
        float[] hsv = new float[3];
        Color.colorToHSV(0xff4b80ff, hsv);
        int ledOn = Color.HSVToColor(new float[]{hsv[0], 0.995f, 1f});
        assertEquals(ledOn, Storage.read(Storage.LED_POSITIVE_COLOR));
        assertEquals(ledOn, textColor(c, R.id.button_led_positive_color));

        // LED off: a pick then Back changes nothing.
        int offText = textColor(c, R.id.button_led_negative_color);
        pick(c, R.id.button_led_negative_color, 370, 200, false);
        // 0xff282828 is the stored LED-off colour, left as it was.
        assertEquals(0xff282828, Storage.read(Storage.LED_NEGATIVE_COLOR));
        assertEquals(offText, textColor(c, R.id.button_led_negative_color));

        // Back on the stopwatch screen, pattern 0 draws with the stored colours.
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.get().findViewById(R.id.count_view);
        int w = screen.getWidth(), h = screen.getHeight(), background = 0, lit = 0;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Only exact matches count: more than half of the view must be the red background, and
        // more than 100 pixels must be the LED-on colour.
        for (int px : pixels) {
            if (px == 0xFFFF0000) background++;
            if (px == ledOn) lit++;
        }
        assertTrue("background not in the stored colour", background > w * h / 2);
        assertTrue("no LED lit in the stored colour", lit > 100);
    }
}
