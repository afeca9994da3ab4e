/*
 * Holds one static callback that receives picked colors; setCallback replaces any earlier one, and
 * call forwards a color to it.
 */
package com.meltero.nosnow;

public class ColorPickerCallback
{
    private static Callback callback;

    public static void setCallback(Callback cb){callback = cb;}

    /**
     * Colors are silently dropped when no callback has been registered.
     */
    public static void call(int color){if(callback != null) callback.setColorPicker(color);}

    public interface Callback
    {
        void setColorPicker(int color);
    }
}
