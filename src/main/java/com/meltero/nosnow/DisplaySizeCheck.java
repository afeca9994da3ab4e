/*
 * Fills a new Point from the activity's default display, so x is the width and y the height in
 * pixels.
 */
package com.meltero.nosnow;

import android.app.Activity;
import android.graphics.Point;

/**
 * The display's real size in pixels, system bars included.
 */
public class DisplaySizeCheck {
    public static Point getRealSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }
}
