/*
 * Shows a dialog, built in code, that compares features across two editions as a table. A header
 * row holds three string resources, followed by one row per entry of title with the feature name
 * and one cell per edition. A cell whose string resource is exactly "check" is drawn as the check
 * image, and anything else as its text. The listener is attached only to a button at the top of
 * the dialog.
 */
package com.meltero.nosnow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OriginalComparisonTable {
    final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    public OriginalComparisonTable() {
    }

    /**
     * Every int argument is a string resource id. title_ver1 and title_ver2 must have at least as
     * many entries as title.
     */
    public void open(Context c,
                     int title0, int[] title, int title1, int[] title_ver1, int title2, int[] title_ver2,
                     int extra_text,
                     View.OnClickListener listener) {
        final Dialog dialog;

        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);


        LinearLayout parent_layout = new LinearLayout(c);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        parent_layout.setBackgroundColor(Color.BLACK);

        // The only clickable control created. It has no text, and the caller's listener receives
        // its clicks without this method dismissing the dialog.
        Button blank_button = new Button(c);
        blank_button.setOnClickListener(listener);
        parent_layout.addView(blank_button);

        // Header row
        LinearLayout title_layout = new LinearLayout(c);
        title_layout.setOrientation(LinearLayout.HORIZONTAL);
        title_layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        title_layout.setBackgroundColor(Color.BLACK);

        TextView title_tex0 = new TextView(c);
        title_tex0.setText(title0);
        title_layout.addView(title_tex0);

        TextView title_tex1 = new TextView(c);
        title_tex1.setText(title1);
        title_layout.addView(title_tex1);

        TextView title_tex2 = new TextView(c);
        title_tex2.setText(title2);
        title_layout.addView(title_tex2);

        parent_layout.addView(title_layout);


        // One horizontal row per feature. Cells are added in the order name, first edition, second
        // edition so that they follow the three header cells.
        for(int i = 0; i < title.length; i++) {
            LinearLayout list_layout = new LinearLayout(c);
            list_layout.setOrientation(LinearLayout.HORIZONTAL);
            list_layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            list_layout.setBackgroundColor(Color.BLACK);



            TextView function_title = new TextView(c);
            function_title.setText(title[i]);
            function_title.setTextColor(Color.WHITE);
            list_layout.addView(function_title);

            // The comparison uses the resolved string, so the resource must read exactly "check",
            // case included, to show the image. compareTo returns 0 only on equality.
            if (c.getString(title_ver1[i]).compareTo("check")==0) {
                ImageView i_v = new ImageView(c);
                i_v.setImageResource(R.mipmap.check);
                list_layout.addView(i_v);
            } else {
                TextView ver_tex1 = new TextView(c);
                ver_tex1.setText(title_ver1[i]);
                ver_tex1.setTextColor(Color.WHITE);
                list_layout.addView(ver_tex1);
            }

            if (c.getString(title_ver2[i]).compareTo("check")==0) {
                ImageView i_v = new ImageView(c);
                i_v.setImageResource(R.mipmap.check);
                list_layout.addView(i_v);
            } else {
                TextView ver_tex2 = new TextView(c);
                ver_tex2.setText(title_ver2[i]);
                ver_tex2.setTextColor(Color.WHITE);
                list_layout.addView(ver_tex2);
            }

            parent_layout.addView(list_layout);
        }

        dialog.setContentView(parent_layout);
        dialog.show();

    }
}
