/*
 * Shows a message dialog from the org_show_msg layout, with optional icon, title, message, scroll
 * arrow and up to four buttons. The int-message overloads resolve the text, treating 0 as no
 * message; the shorter one also passes no dismiss listener. The main overload hides each unused
 * part and the spacer in front of each hidden button. It then wires the used buttons to a handler
 * that turns the view id into a button index, calls listener and dismisses the dialog.
 */
package com.meltero.nosnow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

public class OriginalTextMessage
{
    final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    // 定数
    private final int BTN_ARRAY[] = {R.id.org_btn0, R.id.org_btn1, R.id.org_btn2, R.id.org_btn3};
    /**
     * SPC_ARRAY[k] sits between buttons k and k+1, so hiding button n also hides SPC_ARRAY[n-1].
     */
    private final int SPC_ARRAY[] = {R.id.org_space01, R.id.org_space12, R.id.org_space23};

    public void open(final Context context, int title, int icon, int message, int[] button, boolean scroll, boolean cancel, final View.OnClickListener listener,
                     DialogInterface.OnDismissListener dismiss)
    {
        String msg = (message == 0)? null : context.getString(message);
        open(context, title, icon, msg, button, scroll, cancel, listener, dismiss);
    }

    public void open(final Context context, int title, int icon, int message, int[] button, boolean scroll, boolean cancel, final View.OnClickListener listener)
    {
        String msg = (message == 0)? null : context.getString(message);
        open(context, title, icon, msg, button, scroll, cancel, listener, null);
    }

    /**
     * button may be null or empty, which hides the whole button row. It may hold at most four ids,
     * because the wiring loop indexes BTN_ARRAY by its length. listener is called on every button
     * click and must be non-null when buttons are given.
     */
    public void open(final Context context, int title, int icon, String message, int[] button, boolean scroll, boolean cancel, final View.OnClickListener listener,
                     DialogInterface.OnDismissListener dismiss)
    {
        // Dialog作成
        final Dialog dialog = new Dialog(context);
        // タイトルを非表示
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // レイアウト指定
        dialog.setContentView(R.layout.org_show_msg);
        // With cancel false, the back key cannot close the dialog, so only a button or code can.
        dialog.setCancelable(cancel);
        // dismiss runs on every dismissal, including the one after a button click.
        if(dismiss != null) dialog.setOnDismissListener(dismiss);

        // アイコン
        ImageView iconView = dialog.findViewById(R.id.org_icon);
        if(icon == 0) iconView.setVisibility(View.GONE);
        else          iconView.setImageResource(icon);
        // タイトル
        TextView titleView = dialog.findViewById(R.id.org_title);
        if(title == 0) titleView.setVisibility(View.GONE);
        else{
            String s = context.getString(title);
            titleView.setText(s);
        }
        // メッセージ
        TextView msgView = dialog.findViewById(R.id.org_msg);
        // null, which the int overloads pass for message 0, hides the message view.
        if(message == null) msgView.setVisibility(View.GONE);
        else{
            msgView.setText(message);
        }
        // ボタンテキスト
        int buttonNum = (button == null)? 0 : button.length;
        // Example with two ids: buttons 0 and 1 get text, button 2 is hidden with space12, button
        // 3 with space23, and space01 stays between the visible pair.
        for(int n = 0; (n < BTN_ARRAY.length); n++)
        {
            Button bt = dialog.findViewById(BTN_ARRAY[n]);
            if(n < buttonNum) {
                String s = context.getString(button[n]);
                bt.setText(s);
            }
            else{
                bt.setVisibility(View.GONE);
                // With no buttons, button 0 has no spacer in front of it, so SPC_ARRAY[-1] is
                // never read.
                if((buttonNum == 0)&&(n == 0)) continue;
                Space spc = dialog.findViewById(SPC_ARRAY[n-1]);
                spc.setVisibility(View.GONE);
            }
        }
        // An empty button list also hides the container that holds the buttons.
        if(buttonNum == 0)
        {
            LinearLayout layout = dialog.findViewById(R.id.org_buttons);
            layout.setVisibility(View.GONE);
        }
        if(!scroll)
        {
            LinearLayout layout = dialog.findViewById(R.id.org_scroll_arrow);
            layout.setVisibility(View.GONE);
        }
        // ボタンクリック処理
        final View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Replace the view id with the button index
                for(int n = 0; n < BTN_ARRAY.length; n++){
                    if(v.getId() == BTN_ARRAY[n]){
                        v.setId(n);
                        break;
                    }
                }
                // After the rewrite the first button reports 0, the second 1, and so on; the
                // listener sees that index, and the dialog closes whatever the listener does.
                listener.onClick(v);
                dialog.dismiss();
            }
        };
        // Only the visible buttons get the handler.
        for(int n = 0; n < buttonNum; n++){
            Button bt = dialog.findViewById(BTN_ARRAY[n]);
            bt.setOnClickListener(clickListener);
        }
        dialog.show();
    }
}
