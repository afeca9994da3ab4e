/*
 * Shows a modal single-choice dialog: a titled header, a scrolling radio group with one option per
 * item, and a row of up to four action buttons. The String[] overload wraps each label into an
 * OriginalList.ListItem with no icon and delegates. Tapping an option only moves the radio
 * selection and calls selected. Tapping an action button calls clicked and then closes the dialog.
 * Options and buttons both carry their position as id, starting at 0, and the radio buttons of the
 * latest call stay reachable through item.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class OriginalRadioList
{
    final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Replaced on every open, so it holds only the options of the most recent dialog.
     */
    RadioButton item[];

    /**
     * Label plus drawable id, with 0 meaning no icon; the Integer argument is unboxed and must not
     * be null.
     */
    public static class ListItem
    {
        public final String text;
        public final int icon;
        public ListItem(String text, Integer icon)
        {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString()
        {
            return text;
        }
    }

    public OriginalRadioList(){}

    /**
     * Despite the parameter name, listArrayId holds display strings, not resource ids; they become
     * items without icons.
     */
    public void open(Context context, int titleId, int iconId,
                     String[] listArrayId, int[] buttonId, int first,
                     View.OnClickListener selected, View.OnClickListener clicked)
    {
        OriginalList.ListItem[] listItem = new OriginalList.ListItem[listArrayId.length];
        for(int n = 0; n < listArrayId.length; n++)
            listItem[n] = new OriginalList.ListItem(listArrayId[n], 0);
        open(context, titleId, iconId, listItem, buttonId, first, selected, clicked);
    }

    /**
     * first is the index of the option checked on opening, and buttonId holds string resource ids
     * for the action buttons. A null selected leaves the options without a click handler, and with
     * a null clicked the buttons still close the dialog.
     */
    public void open(Context context, int titleId, int iconId,
                     final OriginalList.ListItem[] listArray, int[] buttonId, int first,
                     final View.OnClickListener selected, final View.OnClickListener clicked)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key closes the dialog without clicked being called.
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
        // The icon joins the header only when iconId is non-zero, taking weight 1 against the
        // title's 8.
        if(iconId != 0){
            imageView.setImageResource(iconId);
            layoutParams = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1.0f);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(5,0,0,0);
        }

        // Unlike the icon, the title is always set, so titleId must be a valid string resource.
        TextView textView = new TextView(context);
        textView.setText(titleId);
        layoutParams = new LinearLayout.LayoutParams(0, MATCH_PARENT, 8.0f);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(20.0f);
        textView.setGravity(Gravity.LEFT);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(20,0,0,0);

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

        LinearLayout layout5 = new LinearLayout(context);
        layout5.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layout5.setLayoutParams(layoutParams);
        layout5.setPadding(0,20,0,0);

        // RadioGroup stacks its options vertically by default and keeps at most one of them
        // checked as they are tapped.
        RadioGroup radioGroup = new RadioGroup(context);

        item = new RadioButton[listArray.length];
        LinearLayout.LayoutParams layoutParams1 =
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        for(int n = 0; n < listArray.length; n++)
        {
            item[n] = new RadioButton(context);
            item[n].setBackgroundResource(R.drawable.list_state);
            item[n].setTextColor(Color.WHITE);
            item[n].setText(listArray[n].text);
            item[n].setPadding(100,0,100,0);
            // The id equals the option index, so selected reads the choice from v.getId(), and
            // check(first) below can address options by index.
            item[n].setId(n);
            if(selected != null) {
                // selected fires on every tap, including a tap on the option already checked, and
                // does not close the dialog.
                item[n].setOnClickListener(selected);
            }
            if(listArray[n].icon != 0) {
                Drawable drawable = context.getResources().getDrawable(listArray[n].icon);
                // Same 50 px left shift as in the plain list, drawing the icon into the 100 px
                // left padding at its intrinsic size.
                drawable.setBounds(-50, 0, drawable.getIntrinsicWidth() - 50, drawable.getIntrinsicHeight());
                item[n].setCompoundDrawables(drawable, null, null, null);
            }
            radioGroup.addView(item[n], n, layoutParams1);
        }
        // Checks the option whose id is first; since ids are indexes, first = 2 checks the third
        // option, and -1 leaves none checked.
        radioGroup.check(first);

        // clicked runs first if present, then the dialog closes, so every action button ends the
        // dialog.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(clicked != null) clicked.onClick(v);
                dialog.dismiss();
            }
        };

        // At most four buttons are shown
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1.0f);
        // Width 0 with weight 1 splits the row equally, so three buttons each get a third. With
        // six ids only the first four become buttons, with ids 0 to 3.
        for(int n = 0; (n < buttonId.length)&&(n <= 3); n++)
        {
            Button bt = new Button(context);
            // These ids overlap the radio options' ids, so a handler shared by selected and
            // clicked cannot tell the two apart by id alone.
            bt.setId(n);
            bt.setText(buttonId[n]);
            bt.setPadding(0,0,0,0);
            bt.setOnClickListener(clickListener);
            bt.setTextSize(14.0f);
            bt.setBackgroundResource(R.drawable.button2_state);
            bt.setTextColor(Color.WHITE);
            layout5.addView(bt, n, layoutParams2);
        }

        if(iconId != 0) layout2.addView(imageView);
        layout2.addView(textView);

        // The radio group goes straight into the scroll view; the header, option list and button
        // row are then stacked in that order in the panel.
        scrollView.addView(radioGroup);
        layout3.addView(scrollView);
        layout1.addView(layout2);
        layout1.addView(layout3);
        layout1.addView(layout5);

        layout0.addView(layout1);
        dialog.setContentView(layout0);
        dialog.show();
    }
}
