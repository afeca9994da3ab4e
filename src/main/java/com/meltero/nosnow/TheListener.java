/*
 * Callback type with one no-argument method for notifying listeners.
 */
package com.meltero.nosnow;

import java.util.EventListener;

public interface TheListener extends EventListener {

    void onCallListener();
}
