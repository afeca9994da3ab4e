/*
 * Wraps one banner ad view for an activity. start either hides the view for paid users or loads an
 * ad request into it. The other methods pass lifecycle events to the view once start has stored
 * it.
 */
package com.meltero.nosnow;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdControl {
    AdView adView;

    void start(AdView adView, boolean is_paid_version) {
        this.adView = adView;
        if(is_paid_version){
            adView.setVisibility(View.GONE);
        }else {
            AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.loadAd(adRequest);
        }
    }

    void destroy(){
        if(this.adView !=null) {
            this.adView.destroy();
        }
    }

    void pause(){
        if(this.adView !=null) {
            this.adView.pause();
        }
    }

    void resume(){
        if(this.adView !=null) {
            this.adView.resume();
        }
    }
}
