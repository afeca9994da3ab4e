/*
 * Shows an about screen whose text gives the app name, the version from Utility, a credit line and
 * a paid or free notice, with an ad banner below. The AdControl is created with the activity and
 * follows its lifecycle: it is started in onCreate with the paid flag, then resumed, paused and
 * destroyed along with the activity.
 */
package com.meltero.nosnow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

public  class Information extends AppCompatActivity {

    AdControl adc;
    public Information(){
        adc = new AdControl();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_root);

        int messageId;
        // The paid state is read here to pick the closing notice, and read again when the banner
        // is started.
        if(BillingOperation.getInstance().isPaid()){
            messageId= R.string.PRO_VERSION;
        }else{
            messageId= R.string.FREE_VERSION;
        }
        TextView tv = findViewById(R.id.text_view_information);
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.app_name));
        sb.append("\n");
        sb.append("VERSION:");
        sb.append(Utility.getVersion(this));
        sb.append("\n");
        sb.append("(C) SAMPLE STUDIO");

        sb.append("\n");
        sb.append(getString(messageId));

    tv.setText(sb.toString());

        adc.start((AdView) findViewById(R.id.ad),BillingOperation.getInstance().isPaid());
    }
    /**
     * Shared click handler: the two known button ids open a playlist link or the rate page, and
     * any other id does nothing.
     */
    public void onButton(View v){
        switch(v.getId()){
            case R.id.button_how_to_use:
                Utility.openYoutubePlaylist(v.getContext(),"https://www.youtube.com/playlist?list=PLACEHOLDER_PLAYLIST_ID");
                break;
            case R.id.button_rate_this_app:
                Utility.openRatePage(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adc.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adc.pause();
    }

    /*  Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adc.destroy();
    }

}
