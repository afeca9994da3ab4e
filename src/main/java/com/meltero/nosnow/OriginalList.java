/*
 * Shows a modal list dialog built entirely in code and reports which entry was tapped. The two
 * array overloads wrap each string (a resource id or plain text) in a ListItem with icon 0, then
 * hand off to the ListItem overload. That overload builds a black outer layout, a backgrounded
 * panel with an optional icon-and-title header, and a scrolling column with one button per item.
 * Every button shares one click handler that passes the tapped button to the caller's listener and
 * then dismisses the dialog, so the listener reads the item index from the view id.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class OriginalList
{
    final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * One list entry: the label shown on its button and an optional drawable resource id, where 0
     * means no icon.
     */
    public static class ListItem
    {
        public final String text;
        public final int icon;
        /**
         * The icon arrives as an Integer and is unboxed into the int field, so it must not be
         * null.
         */
        public ListItem(String text, Integer icon)
        {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString()
        {
            // Returns only the label, so an item prints as its text.
            return text;
        }
    }

    /**
     * Resolves each string resource id through the context; none of the resulting items gets an
     * icon.
     */
    public void open(Context context, int titleId, int iconId, int[] listArrayId, View.OnClickListener listener)
    {
        ListItem[] listItem = new ListItem[listArrayId.length];
        for(int n = 0; n < listArrayId.length; n++)
            listItem[n] = new ListItem(context.getString(listArrayId[n]), 0);
        open(context, titleId, iconId, listItem, listener);
    }

    /**
     * Same as the resource-id overload, but the strings are used as given.
     */
    public void open(Context context, int titleId, int iconId, String[] listArrayText, View.OnClickListener listener)
    {
        ListItem[] listItem = new ListItem[listArrayText.length];
        for(int n = 0; n < listArrayText.length; n++)
            listItem[n] = new ListItem(listArrayText[n], 0);
        open(context, titleId, iconId, listItem, listener);
    }

    /**
     * Builds and shows the dialog and returns nothing; the choice reaches the caller only through
     * listener. An empty listArray yields a dialog with the header alone.
     */
    public void open(Context context, int titleId, int iconId, final ListItem[] listArray, final View.OnClickListener listener)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key closes the dialog without listener being called.
        dialog.setCancelable(true);

        LinearLayout layout0 = new LinearLayout(context);
        layout0.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        layout0.setLayoutParams(layoutParams);
        layout0.setBackgroundColor(Color.BLACK);

        LinearLayout layout1 = new LinearLayout(context);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        layout1.setLayoutParams(layoutParams);
        layout1.setBackgroundResource(R.drawable.dialog_bg);

        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layout2.setLayoutParams(layoutParams);
        layout2.setPadding(0,0,0,20);

        ImageView imageView = new ImageView(context);
        // The image view is always created, but it is configured here, and added to the header
        // later, only when iconId is non-zero.
        if(iconId != 0){
            imageView.setImageResource(iconId);
            // Width 0 with weight 1, against the title's weight 8, gives the icon about a ninth of
            // the header width when both are present.
            layoutParams = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1.0f);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(5,0,0,0);
        }

        TextView textView = new TextView(context);
        // A zero titleId leaves the title out of the header, the same way the icon check does.
        if(titleId != 0){
            textView.setText(titleId);
            layoutParams = new LinearLayout.LayoutParams(0, MATCH_PARENT, 8.0f);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(20.0f);
            textView.setGravity(Gravity.LEFT);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(20,0,0,0);
        }

        LinearLayout layout3 = new LinearLayout(context);
        layout3.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layout3.setLayoutParams(layoutParams);

        ScrollView scrollView = new ScrollView(context);
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        params.setMargins(0,0,0,0);
        scrollView.setLayoutParams(params);
        scrollView.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout layout4 = new LinearLayout(context);
        layout4.setOrientation(LinearLayout.VERTICAL);
        params =
                new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        params.setMargins(0,0,0,0);
        layout4.setLayoutParams(params);

        // listener runs first and the dialog closes after it, so every tap on an item ends the
        // dialog; listener is called unconditionally and must be non-null.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        };

        // One params object is reused for every button, giving each the full width and its natural
        // height.
        LinearLayout.LayoutParams layoutParams1 =
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        for(int n = 0; n < listArray.length; n++)
        {
            Button bt = new Button(context);
            bt.setBackgroundResource(R.drawable.list_state);
            bt.setTextColor(Color.WHITE);
            bt.setText(listArray[n].text);
            bt.setPadding(100,0,100,0);
            // The id is the item's position, which is how listener tells the items apart through
            // v.getId().
            bt.setId(n);
            bt.setOnClickListener(clickListener);
            if(listArray[n].icon != 0) {
                Drawable drawable = context.getResources().getDrawable(listArray[n].icon);
                // Shifting the bounds 50 px left keeps the icon's size but pulls it into the 100
                // px left padding. For example, a 64×64 icon gets bounds (-50, 0, 14, 64), and
                // setCompoundDrawables draws it with exactly these bounds.
                drawable.setBounds(-50, 0, drawable.getIntrinsicWidth() - 50, drawable.getIntrinsicHeight());
                bt.setCompoundDrawables(drawable, null, null, null);
            }
            // Inserting at index n keeps the buttons in array order.
            layout4.addView(bt, n, layoutParams1);
        }

        // Views are attached only after all are configured: first the header row, then the scroll
        // view holding the button column, both into the panel.
        if(iconId != 0) layout2.addView(imageView);
        if(titleId != 0) layout2.addView(textView);
        scrollView.addView(layout4);
        layout3.addView(scrollView);
        layout1.addView(layout2);
        layout1.addView(layout3);

        layout0.addView(layout1);
        dialog.setContentView(layout0);
        dialog.show();
    }
}
