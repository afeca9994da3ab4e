/*
 * Builds and shows a dialog of check boxes entirely in code, with a title row, a scrollable list
 * and up to four buttons. Callers pass either plain labels or items with icons; the label overload
 * wraps each label as an icon-less item and delegates. The check boxes stay in the item field, so
 * isChecked can read the choices from the most recent open, typically inside the button callback,
 * which runs before the dialog is dismissed.
 */
package com.meltero.nosnow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

public class OriginalCheckList {
    final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Check boxes of the most recently opened dialog, indexed like the items. Each open replaces
     * the array.
     */
    CheckBox[] item;

    public OriginalCheckList() {
    }

    /**
     * Pairs a label with a drawable id, where 0 means no icon. toString returns the label, so the
     * label is shown wherever the object's string form is used.
     */
    public static class ListItem {
        public final String text;
        public final int icon;

        public ListItem(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Each label becomes an item with icon 0. state must have at least one entry per label.
     */
    public void open(Context c, int titlename, int titleicon, String[] menu_name, int[] buttons_name, boolean [] state, View.OnClickListener listener, View.OnClickListener btn_listener) {
        OriginalList.ListItem[] items = new OriginalList.ListItem[menu_name.length];
        for (int i = 0; i<menu_name.length; i++){
            items[i] = new OriginalList.ListItem(menu_name[i], 0);
        }
        open(c, titlename, titleicon, items, buttons_name, state, listener, btn_listener);
    }

    /**
     * Stacks the title, list and button rows inside a background layout on a black outer layout
     * and splits the height among them by weight. state needs an entry for every item, and
     * btn_listener must be non-null when any button is given.
     */
    public void open(Context c, int titlename, int titleicon, final OriginalList.ListItem[] items, int[] buttons_name, boolean [] state, final View.OnClickListener listener, final View.OnClickListener btn_listener) {
        // Height weight of the list area, capped at 18 for long lists
        int list_weight = items.length*1;
        // The title and button rows weigh 1 each. Up to 9 items, the list weight equals the item
        // count, so 5 items give the list 5 of 7 shares. From 10 items the weight jumps to 18, so
        // 12 items give 18 of 20 shares.
        if (list_weight > 9) list_weight = 18;
        int button_weight = items.length;
        final Dialog dialog;

        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout mAll = new LinearLayout(c);
        mAll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ma = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        mAll.setLayoutParams(ma);
        mAll.setBackgroundColor(Color.BLACK);


        LinearLayout mLayout = new LinearLayout(c);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ml = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        mLayout.setLayoutParams(ml);
        mLayout.setBackgroundResource(R.drawable.dialog_bg);

        LinearLayout mtitle = new LinearLayout(c);
        mtitle.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mt = new LinearLayout.LayoutParams(MATCH_PARENT,0,1);
        mtitle.setLayoutParams(mt);
        mtitle.setPadding(0,0,0,20);

        ImageView icon = new ImageView(c);
        // Without an icon the ImageView is never added during assembly at the end, so the title
        // text fills the row.
        if (titleicon != 0) {
            icon.setImageResource(titleicon);
            LinearLayout.LayoutParams mi = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1);
            icon.setLayoutParams(mi);
            icon.setPadding(5,0,0,0);
        }

        TextView tititle = new TextView(c);
        tititle.setText(titlename);
        LinearLayout.LayoutParams ti = new LinearLayout.LayoutParams(0,MATCH_PARENT,8);
        tititle.setLayoutParams(ti);
        tititle.setTextColor(Color.BLACK);
        tititle.setTextSize(18);
        tititle.setGravity(Gravity.LEFT);
        tititle.setGravity(Gravity.CENTER_VERTICAL);
        tititle.setPadding(10,0,0,0);

        LinearLayout mlist = new LinearLayout(c);
        mlist.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mr = new LinearLayout.LayoutParams(MATCH_PARENT,0,list_weight);
        mlist.setLayoutParams(mr);

        ScrollView scroll = new ScrollView(c);
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        mlp.setMargins(0,0,0,0);
        scroll.setLayoutParams(mlp);
        scroll.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout layout_list = new LinearLayout(c);
        layout_list.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams mlplpl = new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        mlplpl.setMargins(0,0,0,0);
        layout_list.setLayoutParams(mlplpl);

        LinearLayout mbutton = new LinearLayout(c);
        mbutton.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mb = new LinearLayout.LayoutParams(MATCH_PARENT,0,1);
        mbutton.setLayoutParams(mb);
        mbutton.setPadding(0,10,0,0);

        item = new CheckBox[items.length];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
        for(int i = 0; i < items.length; i++){
            item[i] = new CheckBox(c);
            item[i].setBackgroundResource(R.drawable.list_state);

            item[i].setTextColor(Color.WHITE);
            // state[i] sets the initial tick mark.
            item[i].setChecked(state[i]);
            item[i].setText(items[i].text);
            item[i].setPadding(100,0,100,0);

            // The id equals the item index, so the item listener can tell which box was tapped
            // through getId(). The button ids below reuse the same small numbers, so one listener
            // could not tell a box from a button by id alone.
            item[i].setId(i);
            if(listener != null)item[i].setOnClickListener(listener);

            if(items[i].icon != 0){
                Drawable d = c.getResources().getDrawable(items[i].icon);
                // Shifting the bounds 50 px left draws the icon inside the 100 px left padding
                // instead of over the label.
                d.setBounds(-50, 0, d.getIntrinsicWidth()-50, d.getIntrinsicHeight());
                item[i].setCompoundDrawables(d,null,null,null);
            }

            layout_list.addView(item[i], i, lp);
        }



        final Dialog dialogg2 = dialog;
        // Wraps the caller's button listener so it runs first, while the check boxes are still on
        // screen, and the dialog closes afterward.
        View.OnClickListener dis = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btn_listener.onClick(v);
                dialogg2.dismiss();
            }
        };

        // All buttons share these parameters with weight 1, so they split the row width equally.
        LinearLayout.LayoutParams mbparams = new LinearLayout.LayoutParams(0,MATCH_PARENT, 1);
        for(int i = 0; i < buttons_name.length; i++){
            // At most four buttons are created; any further names are ignored.
            if(i > 3)break;

            Button mbutton_view = new Button(c);
            mbutton_view.setBackgroundResource(R.drawable.button2_state);
            // The button id is its index, so btn_listener can tell which button was pressed.
            mbutton_view.setId(i);
            mbutton_view.setTextColor(Color.WHITE);
            mbutton_view.setText(buttons_name[i]);
            mbutton_view.setPadding(0,0,0,0);
            mbutton_view.setOnClickListener(dis);
            mbutton_view.setTextSize(14);

            // A 20 px spacer goes between buttons, never before the first one.
            if (i != 0){
                Space sp = new Space(c);
                mbutton.addView(sp, new LinearLayout.LayoutParams(20,MATCH_PARENT));
            }

            mbutton.addView(mbutton_view, mbparams);
        }


        // The tree is assembled only after every view is configured: title first, then the
        // scrolling list, then the buttons.
        if (titleicon!=0) mtitle.addView(icon);
        mtitle.addView(tititle);

        scroll.addView(layout_list);
        mlist.addView(scroll);

        mLayout.addView(mtitle);
        mLayout.addView(mlist);
        mLayout.addView(mbutton);

        mAll.addView(mLayout);

        dialog.setContentView(mAll);
        dialog.show();

    }

    /**
     * Valid only after open, with i an item index from the last open.
     */
    public boolean isChecked(int i){
        return item[i].isChecked();
    }

}
