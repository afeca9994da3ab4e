/*
 * Lists saved lap logs, newest first, each as a row with title, share and delete buttons, and
 * mixes in ad banners for unpaid users. On every resume, restoreLapList parses the stored log
 * string into two parallel lists, title_list and lap_list, which share an index, and buildLayout
 * then rebuilds the rows from them. restoreLapList must run first because it also sets
 * tmp_lap_data, which buildLayout checks. Each button's view id is set to its log index so the
 * click handlers can find their log. Tapping a title opens LapView behind a progress overlay,
 * which is closed when this activity stops.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class LapList extends AppCompatActivity {
    /**
     * Lap string of each log, with laps joined by "/"; index i here matches index i in title_list.
     */
    List<String> lap_list = new ArrayList<String>();
    List<String> title_list = new ArrayList<String>();

    /**
     * Banners created by the last buildLayout, including null entries for paid users; they are
     * handed to adc after the layout is built.
     */
    List<AdView> ad_views = new ArrayList<AdView>();
    /**
     * Paid flag cached in onCreate and passed along when a log is shared.
     */
    boolean is_paid;
    AdControl adc = new AdControl();
    final Handler handler = new Handler();

    Context main_context = this;
    /**
     * Progress overlay shown while LapView starts; null when none is open.
     */
    OriginalProgressing op;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        is_paid = BillingOperation.getInstance().isPaid();
        setContentView(R.layout.lap_logs);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // onResume runs on every return to this screen, so the lists are cleared first. Without
        // that, every log and banner would be added again.
        lap_list.clear();
        title_list.clear();
        ad_views.clear();
        restoreLapList();
        buildLayout(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        closeProgress();
    }


    void restoreLapList(){
        // The stored logs form one string: records are split at "#", and each record is split at
        // "=" into a title and a lap string. An empty string means there are no logs, which leaves
        // both lists empty.
        tmp_lap_data = Storage.readString(Storage.LAP_LOGS);

        if (tmp_lap_data.isEmpty()) {
            return;
        }

        String[]dataX = tmp_lap_data.split("#");
        String[] data =null;
        for(int i = 0; i<dataX.length; i++){
            data = dataX[i].split("=");
/*
            For example, if one lap log data is "hoge=a/b/c/d", the process result is data[0] = "hoge" and data[1] = "a/b/c/d".
*/
            lap_list.add(data[1]);
            title_list.add(data[0]);
/*
            Add data to the List<Strings> separately depending on the title or lap log.
*/
        }
    }

    /**
     * Creates, opens and animates a new overlay and keeps it in op so closeProgress can close it.
     */
    private void showProgress(){
        op = new OriginalProgressing();
        op.init(this.main_context);
        op.open(this.main_context, R.drawable.animation_wait,R.string.NOW_LOADING);
        op.startAnimation();

    }
    private void closeProgress(){
        // onStop can happen without a title tap having opened the overlay, so a null op is
        // skipped.
        if(op == null)return;
        op.close();
        op = null;
    }




    public void onButtonLap(){

        // The overlay stays up until onStop, which runs once LapView covers this screen.
        showProgress();
        startActivity(new Intent(this, LapView.class));
    }


    void buildLayout(Context context){
        final LinearLayout linear_layout_lap_log_list = findViewById(R.id.linear_layout_lap_log_list);

        // Cleared first because onResume calls this on every return.
        linear_layout_lap_log_list.removeAllViews();

        // With no stored data, the screen shows a spacer and a no-data text, plus one large banner
        // in a 500-pixel-high row for unpaid users.
        if(tmp_lap_data.isEmpty()){
            Space space = new Space(context);
            LinearLayout.LayoutParams space_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,30);
            space.setLayoutParams(space_param);
            linear_layout_lap_log_list.addView(space);

            TextView no_data = new TextView(context);
            no_data.setText(R.string.NO_LAP_DADA);
            no_data.setTextColor(Color.WHITE);
            no_data.setGravity(Gravity.CENTER);
            linear_layout_lap_log_list.addView(no_data);
            AdView advertisement = getAdView_Large(context);
            // Added even when null so that the start loop below sees every slot; null entries are
            // skipped there.
            ad_views.add(advertisement);
            if(advertisement != null){

                final LinearLayout ad_layout = new LinearLayout(context);
                ad_layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,500);
                ad_layout.setLayoutParams(layout_param);
                ad_layout .setWeightSum(10f);
                ad_layout.setGravity(Gravity.CENTER);
                ad_layout.addView(advertisement);

                Space space2 = new Space(context);
                LinearLayout.LayoutParams space_param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,30);
                space2.setLayoutParams(space_param2);

                linear_layout_lap_log_list.addView(space2);
                linear_layout_lap_log_list.addView(ad_layout);

            }


        }else{
            int ad_count = 0;
            // Walks the lists from the end, so the most recently appended log appears at the top.
            for(int i=(lap_list.size()-1); i>=0; i--){
                // ad_count counts the rows already added, so a banner slot comes before rows 1,
                // 11, 21 and so on. With 25 logs that is three slots, and none is drawn when
                // getAdView returns null.
                if(ad_count % 10 == 0) {
                    AdView advertisement = getAdView(context);
                    ad_views.add(advertisement);

                    if(advertisement != null){

                        final LinearLayout ad_layout = new LinearLayout(context);
                        ad_layout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,150);
                        ad_layout.setLayoutParams(layout_param);
                        ad_layout .setWeightSum(10f);
                        ad_layout.setGravity(Gravity.CENTER);
                        ad_layout.addView(advertisement);

                        Space space2 = new Space(context);
                        LinearLayout.LayoutParams space_param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,30);
                        space2.setLayoutParams(space_param2);
                        linear_layout_lap_log_list.addView(space2);
                        linear_layout_lap_log_list.addView(ad_layout);

                    }
                }

                ad_count ++;
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,200);
                layout.setLayoutParams(layout_param);

                // The row's children weigh 7.4 for the title, 1 each for share and delete, and 0.1
                // for each of four spacers. That is 9.8 in all against a weightSum of 10, so 0.2
                // of the width stays empty.
                layout .setWeightSum(10f);

                //log title
                Button title = new Button(context);
                LinearLayout.LayoutParams title_param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 7.4f);
                title.setLayoutParams(title_param);
                title.setBackground(getResources().getDrawable(R.drawable.button_state));
                title.setText(title_list.get(i));
                title.setTextColor(Color.WHITE);
                // The id is the log index, which the click handlers read back; all three buttons
                // of a row carry the same id.
                title.setId(i);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setHorizontallyScrolling(true);
                title.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Passes the index to LapView before starting it, so LapView knows which
                        // log to show.
                        LapView.setLogIndex(v.getId());
                        onButtonLap();
                    }
                });

                //log share
                Button share = new Button(context);
                LinearLayout.LayoutParams share_param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                share_param.setMargins(20,20,20,20);
                share.setLayoutParams(share_param);
                share.setBackground(getResources().getDrawable(R.drawable.share));
                share.setId(i);
                share.setTextColor(Color.WHITE);
                share.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // Splits this log's lap string at "/" into one entry per lap and passes it
                        // to Utility.openSendLap with the title and the paid flag.
                        String str= lap_list.get(v.getId());
                        String[] strs_data = str.split("/");
                        List<String> strs = new ArrayList<String>();
                        for(int i = 0; i< strs_data.length; i++){
                            strs.add(strs_data[i]);
                        }
                        Utility.openSendLap(v.getContext(),title_list.get(v.getId()), strs,is_paid);
                    }
                });

                //log delete
                Button trash = new Button(context);
                LinearLayout.LayoutParams trash_param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                trash_param.setMargins(20,20,20,20);
                trash.setLayoutParams(trash_param);
                trash.setBackground(getResources().getDrawable(R.drawable.trash));
                trash.setId(i);
                trash.setTextColor(Color.WHITE);
                trash.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        OriginalTextMessage messenger = new OriginalTextMessage();
                        // index of the lap log this trash button belongs to
                        final int log_index = v.getId();

                        int[] buttons = {R.string.YES,R.string.NO};
                        // Buttons are passed in the order YES, NO; the listener deletes only when
                        // the clicked view's id is 0.
                        messenger.open(v.getContext(),R.string.DO_YOU_DELETE,0,0,buttons,false,false,new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // Here v is the dialog's view and shadows the trash button, which
                                // is why log_index was captured beforehand. After deleting, the
                                // activity restarts so the list is read again.
                                if(v.getId() == 0){
                                    Utility.deleteLapLog(log_index);
                                    reload();
                                }
                            }
                        },null);

                    }
                });

                Space space_btml = new Space(context);
                space_btml.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
                Space space_mshare = new Space(context);
                space_mshare.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
                Space space_strash = new Space(context);
                space_strash.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
                Space space_end = new Space(context);
                space_end.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));

                layout.addView(space_btml);
                layout.addView(title);
                layout.addView(space_mshare);
                layout.addView(share);
                layout.addView(space_strash);
                layout.addView(trash);
                layout.addView(space_end);

                Space space = new Space(context);
                LinearLayout.LayoutParams space_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,30);
                space.setLayoutParams(space_param);
                linear_layout_lap_log_list.addView(space);

                linear_layout_lap_log_list.addView(layout);



            }
        }
        // Each non-null banner is started with the current paid state, and then adc is resumed
        // once. For paid users ad_views holds only nulls, so only the resume runs.
        if(ad_views.size() != 0){
            for(AdView tmp:ad_views){
                if(tmp != null) {
                    adc.start(tmp, BillingOperation.getInstance().isPaid());
                }
            }

            adc.resume();
        }
    }

    /**
     * Returns null for paid users, which callers treat as no ad; otherwise returns a LARGE_BANNER
     * view for the empty-list screen.
     */
    private AdView getAdView_Large(Context context){
        if(BillingOperation.getInstance().isPaid()){
            return null;
        }else{
            AdView av = new AdView(context);
            LinearLayout.LayoutParams av_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,500);
            av.setLayoutParams(av_param);
            av.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            av.setAdSize(AdSize.LARGE_BANNER);
            return av;
        }

    }
    /**
     * Like getAdView_Large, but returns a standard BANNER sized for the 150-pixel ad rows between
     * logs.
     */
    private AdView getAdView(Context context){
        if(BillingOperation.getInstance().isPaid()){
            return null;
        }else{
            AdView av = new AdView(context);
            LinearLayout.LayoutParams av_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,150);
            av.setLayoutParams(av_param);
            av.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            av.setAdSize(AdSize.BANNER);
            return av;
        }

    }

    /**
     * Restarts this activity with its own intent, with transitions set to none around finish and
     * start so the list is redrawn without a visible switch.
     */
    private  void reload(){
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Returns the laps of the log at position, split at "/"; position must be a valid lap_list
     * index.
     */
    String[] getLaps(int position){
        String[]str= lap_list.get(position).split("/");
        return str;
    }

    /**
     * Raw stored string, set by restoreLapList and checked by buildLayout to choose between the
     * empty view and the list.
     */
    private String tmp_lap_data;


    @Override
    public void onPause() {
        super.onPause();
        // adc is paused here and destroyed with the activity; on return, buildLayout resumes it
        // only when ad_views is nonempty.
        adc.pause();
    }

    /*  Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adc.destroy();
    }
}
