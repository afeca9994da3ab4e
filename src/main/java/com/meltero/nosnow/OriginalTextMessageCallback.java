/*
 * Static relay: setCallback replaces the single stored Callback, and call forwards request and
 * which to it, or does nothing while none is set.
 */
package com.meltero.nosnow;

public class OriginalTextMessageCallback
{
    private static Callback callback;

    public static void setCallback(Callback cb){callback = cb;}

    public static void call(int request, int which){if(callback != null) callback.onOTMButton(request, which);}

    public interface Callback
    {
        void onOTMButton(int request, int which);
    }
}
