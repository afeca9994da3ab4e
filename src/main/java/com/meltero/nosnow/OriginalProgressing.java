/*
 * Shows a non-cancelable progress dialog with an animated icon and an optional message. init must
 * create the Dialog before open fills it from the org_progressing layout. close dismisses the
 * dialog and clears the field, so init has to run again before a later open. startAnimation and
 * stopAnimation drive the frame animation captured in open and do nothing once the dialog is
 * cleared.
 */
package com.meltero.nosnow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class OriginalProgressing
{
    private Dialog dialog;
    private AnimationDrawable frameAnimation;

    public void init(Context context)
    {
        dialog = new Dialog(context);
    }

    public void open(Context context, int iconId, int messageId)
    {
        // The no-title feature has to be requested before setContentView, so these two calls
        // cannot swap places.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.org_progressing);
        dialog.setCancelable(false);

        ImageView imageView = dialog.findViewById(R.id.image_view_org_progressing_icon);
        imageView.setBackground(context.getResources().getDrawable(iconId));
        // The cast requires iconId to name an animation-list drawable.
        frameAnimation = (AnimationDrawable)imageView.getBackground();

        TextView textView = dialog.findViewById(R.id.text_view_org_progressing_text);
        if(messageId == 0){
            textView.setVisibility(View.GONE);
            View space = dialog.findViewById(R.id.space_org_progressing_bottom);
            space.setVisibility(View.GONE);
        }
        else{
            String msg = context.getString(messageId);
            textView.setText(msg);
        }

        dialog.show();
    }

    public void close()
    {
        if(dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    public void startAnimation() {if(dialog != null) frameAnimation.start();}

    public void stopAnimation() {if(dialog != null) frameAnimation.stop();}
}
