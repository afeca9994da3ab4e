/*
 * Builds and shows a dialog of labelled text fields in code. It has a title row, a scrollable
 * column in which each entry is a label above an edit field prefilled with the item text, and up
 * to four buttons. The string overload wraps plain strings as icon-less items and delegates. The
 * fields stay in the item field, so getString can read what the user typed, typically from the
 * button callback, which runs before the dialog is dismissed.
 */
package com.meltero.nosnow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

public class OriginalEditTextList {
    final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    class SIZE_PARAM{
        int head;
        int list;
        int bottom;

        SIZE_PARAM(int ar_head, int ar_list, int ar_bottom){
            head = ar_head;
            list = ar_list;
            bottom = ar_bottom;
        }
    }

    SIZE_PARAM[] size_param = {
            new SIZE_PARAM(1,2,2),
            new SIZE_PARAM(2,6,3),
            new SIZE_PARAM(2,9,3)
    };

    /**
     * Edit fields of the most recently opened dialog, one per item. Each open replaces the array.
     */
    EditText[] item;

    public OriginalEditTextList() {
    }

    /**
     * menu_name supplies the initial text of each field. labels must have at least as many entries
     * as menu_name.
     */
    public void open(Context c, int titlename, int titleicon, String[] menu_name, String[] labels, int inputType, final int[] buttons_name, View.OnClickListener listener) {
        OriginalList.ListItem[]items = new OriginalList.ListItem[menu_name.length];
        for (int i = 0; i<menu_name.length; i++){
            items[i] = new OriginalList.ListItem(menu_name[i], 0);
        }
        open(c, titlename, titleicon, items, labels, inputType, buttons_name, listener);
    }

    /**
     * The title row wraps its content, and the list and buttons follow at their natural height.
     * btn_listener must be non-null when any button is given.
     */
    public void open(Context c, int titlename, int titleicon, final OriginalList.ListItem[] items, String[]labels,int inputType, final int[] buttons_name, final View.OnClickListener btn_listener) {
        Dialog dialog;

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
        LinearLayout.LayoutParams mt = new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
        mtitle.setLayoutParams(mt);
        mtitle.setPadding(0,0,0,20);

        ImageView icon = new ImageView(c);
        // Without an icon the ImageView is built but never added, so the title text takes the row.
        if (titleicon != 0){
            icon.setImageResource(titleicon);
            LinearLayout.LayoutParams mi = new LinearLayout.LayoutParams(0,MATCH_PARENT,1);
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
        LinearLayout.LayoutParams mr = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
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
        LinearLayout.LayoutParams mb = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        mbutton.setLayoutParams(mb);
        mbutton.setPadding(0,20,0,0);

        item = new EditText[items.length];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
        lp.setMargins(0,0,0,0);
        for(int i = 0; i < items.length; i++){

            LinearLayout llitem = new LinearLayout(c);
            llitem.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            llitem.setLayoutParams(llp);
            llitem.setPadding(0,0,0,0);


            item[i] = new EditText(c);
            item[i].setBackgroundResource(R.drawable.edittext_state);

            item[i].setTextColor(Color.BLACK);
            item[i].setText(items[i].text);
            item[i].setPadding(0,0,0,0);
            item[i].setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            // The field id equals the item index, the same numbering the buttons use.
            item[i].setId(i);
            item[i].setTextSize(24);
            // The same input type goes to every field; for example, a number type gives all of
            // them a numeric keyboard.
            item[i].setInputType(inputType);
            item[i].setGravity(Gravity.CENTER);


            TextView t = new TextView(c);
            // The icon is drawn left of the label at its intrinsic size. An icon of 0 means none.
            if(items[i].icon != 0){
                Drawable d = c.getResources().getDrawable(items[i].icon);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                t.setCompoundDrawables(d,null,null,null);
            }

            // labels is indexed by item, so it needs at least items.length entries.
            t.setText(labels[i]);
            t.setPadding(0,30,0,5);
            t.setTextColor(Color.BLACK);
            llitem.addView(t);
            llitem.addView(item[i]);

            // Inserting at position i keeps the label-and-field pairs in item order.
            layout_list.addView(llitem, i, lp);
        }



        final Dialog dialogg2 = dialog;
        // Runs the caller's listener before dismissing, so it can read the fields through
        // getString while the dialog is still up.
        View.OnClickListener dis = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btn_listener.onClick(v);
                dialogg2.dismiss();
            }
        };

        for(int i = 0; i < buttons_name.length; i++){
            // Caps the row at four buttons; any further names are ignored.
            if(i > 3)break;

            Button mbutton_view = new Button(c);
            mbutton_view.setBackgroundResource(R.drawable.button2_state);

            mbutton_view.setTextColor(Color.WHITE);
            // The id is the button index, so the callback can tell which button fired.
            mbutton_view.setId(i);
            mbutton_view.setInputType(InputType.TYPE_CLASS_TEXT);
            mbutton_view.setText(buttons_name[i]);
            mbutton_view.setPadding(0,0,0,0);
            mbutton_view.setOnClickListener(dis);

            if (i != 0){
                Space sp = new Space(c);
                mbutton.addView(sp, new LinearLayout.LayoutParams(20,WRAP_CONTENT));
            }

            // Each button has a fixed width of 300 px with 20 px spacers between, so three buttons
            // need 300*3 + 20*2 = 940 px in a row that wraps its content.
            mbutton.addView(mbutton_view, new LinearLayout.LayoutParams(300,WRAP_CONTENT));
            // Replaces the 20 px top padding set earlier with 50 px whenever at least one button
            // exists. With no buttons the 20 px stays.
            mbutton.setPadding(0,50,0,0);
        }


        // The tree is assembled only after all views are configured: title, then scrolling fields,
        // then buttons.
        if (titleicon!=0)mtitle.addView(icon);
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
     * Returns the current text of field i from the last open. Valid only after open, with i an
     * item index.
     */
    public String getString(int i){
        return item[i].getText().toString();
    }

}
