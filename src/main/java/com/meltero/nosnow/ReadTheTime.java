/*
 * Shows the system_setting layout as this activity's screen when it is created, and adds no other
 * logic.
 */
package com.meltero.nosnow;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ReadTheTime extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
    }
}
