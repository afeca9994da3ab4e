/*
 * Starts the app, checks that the stopwatch is reset with its start button shown, then renders the
 * whole window with native graphics and saves it as a PNG. A final pixel scan proves the LED
 * digits were actually painted in the default colour, not only laid out.
 */
package com.meltero.nosnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command: launches the launcher activity with TimeCounter bound, lets
 * it resume and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void startShowsTheLedTimeAndTheStartButton() throws Exception {
        MainActivity activity = Host.start().get();

        assertNotNull(activity.time_counter);
        assertEquals(TimeCounter.STATE.RESET, activity.time_counter.getState());
        // A reset counter formats as zero pairs separated by spaces.
        assertEquals("00 00 00", activity.time_counter.getCurrentTime_Format());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_start).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size; the class's NATIVE graphics mode is
        // what makes the drawn pixels real.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows the bitmap was encoded.
        assertTrue(png.length() > 0);

        // The default colour pattern lights the LEDs orange.
        int lit = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == 0xFFFF8027) lit++;
        // More than 100 matching pixels means at least one segment was drawn lit, not a stray
        // pixel.
        assertTrue("no lit LED segment on screen", lit > 100);
    }
}
