/*
 * Lets the user pick a color: onCreate seeds the picker view with the static initial_color, a
 * listener copies each change into selected_color, and the OK button passes that value to
 * ColorPickerCallback.call before finishing. Because initial_color is static and shared,
 * setColorPicker has to run before the activity starts.
 */
package com.meltero.nosnow;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen holding a ColorPickerView. OK hands the picked color to ColorPickerCallback and closes;
 * Back closes without a change.
 */
public class ColorPicker extends AppCompatActivity {
    /**
     * The color the next picker opens with. The caller sets it before starting this activity.
     */
    private static int initial_color;
    /**
     * Last color reported by the picker view; it holds initial_color until the first change
     * arrives.
     */
    private int selected_color;

    public static void setColorPicker(int color) {
        initial_color = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);

        selected_color = initial_color;
        ColorPickerView picker = findViewById(R.id.color_picker_view);
        picker.setSelectColor(selected_color);
        picker.setListener(new ColorPickerView.OnColorChangedListener() {
            public void colorChanged(int color) {
                selected_color = color;
            }
        });
    }

    public void onButton(View view) {
        // Only the OK id acts here; any other view id does nothing.
        switch (view.getId()) {
            case R.id.button_color_picker_ok:
                ColorPickerCallback.call(selected_color);
                finish();
                break;
        }
    }
}
