/*
 * Shows one saved lap log as a screen: a title row with share and delete buttons, five summary
 * rows, an optional banner ad, then one row per lap. restoreLapList must run before buildLayout,
 * because it loads the log chosen by the static log_index into title and laps, which buildLayout
 * and the Aggregate it builds both read. Aggregate parses each lap's "running!lap" times into
 * hundredths of a second, finds the fastest, slowest, total and average, and ranks the laps. Each
 * lap row draws its running time against the total and its lap time against the slowest lap as
 * progress bars, while AdControl follows the activity lifecycle.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class LapView extends AppCompatActivity {
    /**
     * Index of the log to show among the '#'-separated entries; being static, setLogIndex has to
     * be called before this activity is created, and the delete button deletes the log at this
     * same index.
     */
    static int log_index = 0;
    /**
     * Drives the banner ad; onResume, onPause and onDestroy forward to it, and buildLayout starts
     * it only when an ad view was made.
     */
    AdControl adc = new AdControl();
    /**
     * One string per lap in the form "running!lap", each time written as h:m:s.cc; filled once by
     * restoreLapList.
     */
    List<String> laps = new ArrayList<>();
    String title;
    private String tmp_lap_data;
    /**
     * Read once in onCreate and handed to the share action; the ad code queries BillingOperation
     * again rather than reading this field.
     */
    boolean is_paid;

    public static void setLogIndex(int index){
        log_index = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        is_paid = BillingOperation.getInstance().isPaid();

        setContentView(R.layout.lap_view);

        // Order matters: buildLayout reads title and laps, which stay empty until restoreLapList
        // fills them.
        restoreLapList();
        buildLayout(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        adc.resume();
    }

    /**
     * The stored text holds logs separated by '#', each shaped "title=lap/lap/...". For
     * "A=x/y#B=z" with log_index 1, title becomes "B" and laps gets the single entry "z". An index
     * past the last log, or a log without '=', makes the array access throw.
     */
    void restoreLapList(){
        tmp_lap_data = Storage.readString(Storage.LAP_LOGS);
        String[] elems = tmp_lap_data.split( "#" );
        String[] laps_str = elems[log_index].split("=");

        this.title = laps_str[0];
        String[] lap_list = laps_str[1].split("/");
        for(int i = 0; i < lap_list.length; i++){
            laps.add( lap_list[i] );
        }
    }

    /**
     * Turns hundredths of a second into hh:mm:ss.cc, the inverse of calcTo10ms. For 366150: one
     * hour leaves 6150, one minute leaves 150, one second leaves 50, giving "01:01:01.50". Hours
     * above 99 print with more than two digits.
     */
    String convertToStringFormat(int num){

        int h = 0;
        int m = 0;
        int s = 0;
        int ms = 0;
        // hour
        h = num / 360000;
        num -= h * 360000;
        // minute
        m = num / 6000;
        num -= m * 6000;
        // second
        s = num / 100;
        num -= s * 100;
        // hundredths of a second
        ms = num;

        return String.format("%02d:%02d:%02d.%02d", h, m, s, ms);
    }

    // expects the list sorted by lap time; equal laps share a rank
    void setRank(List<Rank> rank_list){

        // Competition ranking: for sorted lap values 500, 500, 700 the ranks are 1, 1, 3, because
        // a new value takes its position plus one, not the previous rank plus one.
        for(int i = 0; i < rank_list.size(); i++){
            if(i == 0){
                rank_list.get(0).rank = 1;
            }
            else if(rank_list.get(i-1).lap == rank_list.get(i).lap){
                rank_list.get(i).rank = rank_list.get(i-1).rank;
            }
            else{
                rank_list.get(i).rank = i + 1;
            }
        }
    }

    /**
     * Appends every view to the linear_layout_lap_view container from top to bottom, so the order
     * of the addView calls on owner is the order on screen. It needs title and laps already loaded
     * and takes all numbers from the Aggregate built here.
     */
    void buildLayout(Context context){

        LinearLayout owner = findViewById( R.id.linear_layout_lap_view );

        // Parses all laps once; its totals fill the summary rows, and its extremes and rank_list
        // drive the per-lap rows below.
        Aggregate aggregate = new Aggregate( laps );

        // make log name row
        Space sp = new Space(context);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Title row: a fixed 100-pixel height, with the children sized by weight out of 10.
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        ll.setWeightSum(10.0f);
            sp.setLayoutParams( new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,0.1f) );
        TextView tv = new TextView(context);
            tv.setLayoutParams( new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,7.4f) );
            tv.setText( title );
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(20.0f);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setHorizontallyScrolling(true);
            tv.setGravity(Gravity.CENTER);
        Button btn0 = new Button(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
            lp.setMargins(30,0,10,0);
            btn0.setLayoutParams( lp );
            btn0.setBackground( getResources().getDrawable(R.drawable.share) );
            btn0.setTextColor(Color.WHITE);
            // Share hands the title, the raw lap strings and the paid flag to Utility.
            btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.openSendLap(v.getContext(), title, laps, is_paid);
                }
            });
        Button btn1 = new Button(context);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
            lp2.setMargins(30,0,0,0);
            btn1.setLayoutParams( lp2 );
            btn1.setBackground( getResources().getDrawable(R.drawable.trash) );
            btn1.setTextColor(Color.WHITE);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete asks for confirmation first, passing YES and NO as the dialog's
                    // button labels.
                    OriginalTextMessage tm = new OriginalTextMessage();

                    int button_strs[] = {R.string.YES, R.string.NO };
                    View.OnClickListener event = new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Only a clicked view whose id is 0 deletes the log at log_index and
                            // closes this screen; any other id leaves everything as it is.
                            int id = v.getId();
                            if(0 == id) {
                                Utility.deleteLapLog( log_index );
                                finish();
                            }
                        }
                    };
                    tm.open(v.getContext(), R.string.DO_YOU_DELETE, 0, 0, button_strs, false, false, event, null);
                }
            });
        ll.addView(sp);
        ll.addView(tv);
        ll.addView(btn0);
        ll.addView(btn1);

        Space sp0 = new Space(context);
            sp0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
        Space sp1 = new Space(context);
            sp1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));

        owner.addView( sp0 );
        owner.addView( ll );
        owner.addView( sp1 );

        // Summary values: the lap count plus four times from the Aggregate, all held in hundredths
        // of a second until formatted here.
        String laps_str = "" + laps.size();
        String full_time_str = convertToStringFormat(aggregate.full_time);
        String fastest_str = convertToStringFormat(aggregate.fastest);
        String slowest_str = convertToStringFormat(aggregate.slowest);
        String average_str = convertToStringFormat(aggregate.average);

        // Summary rows divide their weight sum of 100 as 10 for a leading gap, 50 for the label
        // and 40 (50 - 10) for the value.
        final int item_weight1 = 50;    // label

        // number of laps
        LinearLayout ll0 = new LinearLayout( context );
        // Every summary row is a horizontal container with 30 pixels of top padding and a weight
        // sum of 100, so the weights below act as percentages.
        ll0.setOrientation( LinearLayout.HORIZONTAL );
        ll0.setLayoutParams( new  LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ));
        ll0.setPadding( 0, 30, 0, 0);
        ll0.setWeightSum(100f);

        // total time
        LinearLayout ll1 = new LinearLayout( context );
        ll1.setOrientation( LinearLayout.HORIZONTAL );
        ll1.setLayoutParams( new  LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ));
        ll1.setPadding( 0, 30, 0, 0);
        ll1.setWeightSum(100f);

        // fastest
        LinearLayout ll2 = new LinearLayout( context );
        ll2.setOrientation( LinearLayout.HORIZONTAL );
        ll2.setLayoutParams( new  LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ));
        ll2.setPadding( 0, 30, 0, 0);
        ll2.setWeightSum(100f);

        // slowest
        LinearLayout ll3 = new LinearLayout( context );
        ll3.setOrientation( LinearLayout.HORIZONTAL );
        ll3.setLayoutParams( new  LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ));
        ll3.setPadding( 0, 30, 0, 0);
        ll3.setWeightSum(100f);

        // average
        LinearLayout ll4 = new LinearLayout( context );
        ll4.setOrientation( LinearLayout.HORIZONTAL );
        ll4.setLayoutParams( new  LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ));
        ll4.setPadding( 0, 30, 0, 0);
        ll4.setWeightSum(100f);

        // laps
            Space sp10 = new Space(context);
                sp10.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10f));
            TextView tv10 = new TextView(context);
                setTextView(context, tv10, item_weight1, getString(R.string.NUMBER_OF_LAPS) );
                tv10.setTextSize(16.f);
                tv10.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            TextView tv11 = new TextView(context);
                setTextView(context, tv11, 50 - 10, laps_str );
                tv11.setTextSize(16.f);
                tv11.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        // full time
            Space sp20 = new Space(context);
                sp20.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10f));
            TextView tv20 = new TextView(context);
                setTextView(context, tv20, item_weight1, getString(R.string.TOTAL_TIME) );
                tv20.setTextSize(16.f);
                tv20.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            TextView tv21 = new TextView(context);
                setTextView(context, tv21, 50 - 10, full_time_str );
                tv21.setTextSize(16.f);
                tv21.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        // fastest
            Space sp30 = new Space(context);
                sp30.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10.f));
            TextView tv30 = new TextView(context);
                setTextView(context, tv30, item_weight1, getString(R.string.FASTEST));
                tv30.setTextSize(16.f);
                tv30.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            TextView tv31 = new TextView(context);
                setTextView(context, tv31, 50 - 10, fastest_str );
                tv31.setTextSize(16.f);
                tv31.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        // slowest
            Space sp40 = new Space(context);
                sp40.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10f));
            TextView tv40 = new TextView(context);
                setTextView(context, tv40, item_weight1, getString(R.string.SLOWEST));
                tv40.setTextSize(16.f);
                tv40.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            TextView tv41 = new TextView(context);
                setTextView(context, tv41, 50 - 10, slowest_str );
                tv41.setTextSize(16.f);
                tv41.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        // average
            Space sp50 = new Space(context);
                sp50.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10.f));
            TextView tv50 = new TextView(context);
                setTextView(context, tv50, item_weight1, getString(R.string.AVERAGE));
                tv50.setTextSize(16.f);
                tv50.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            TextView tv51 = new TextView(context);
                setTextView(context, tv51, 50 - 10, average_str );
                tv51.setTextSize(16.f);
                tv51.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);


        // Rows are assembled and appended in the order count, total, fastest, slowest, average.
        ll0.addView( sp10 );
        ll0.addView( tv10 );
        ll0.addView( tv11 );
        owner.addView( ll0 );

        ll1.addView( sp20 );
        ll1.addView( tv20 );
        ll1.addView( tv21 );
        owner.addView( ll1 );

        ll2.addView( sp30 );
        ll2.addView( tv30 );
        ll2.addView( tv31 );
        owner.addView( ll2 );

        ll3.addView( sp40 );
        ll3.addView( tv40 );
        ll3.addView( tv41 );
        owner.addView( ll3 );

        ll4.addView( sp50 );
        ll4.addView( tv50 );
        ll4.addView( tv51 );
        owner.addView( ll4 );

        // 70-pixel gap before the ad area and the lap list.
        Space sp90 = new Space( context );
            sp90.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 70 ));
        owner.addView( sp90 );

        // setup Ad-view
        AdView mAdView = getAdView(context);
        // getAdView returns null for paid users, so the ad area and its 10-pixel spacer are added
        // only for unpaid ones.
        if(mAdView != null){
            // Google Admob
            LinearLayout ad_area = new LinearLayout( context );
            ad_area.setOrientation( LinearLayout.HORIZONTAL );
            ad_area.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 150 ));
            ad_area.setWeightSum(10.f);
            ad_area.setGravity( Gravity.CENTER );

            ad_area.addView( mAdView );

            Space sp2 = new Space( context );
            sp2.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 10 ));
            owner.addView( ad_area );
            owner.addView( sp2 );
        }

        // One row per lap; the header row is added inside the loop on the first pass, just before
        // the first lap row.
        for(int i = 0; i < laps.size(); i++){

            if( i == 0 ){
                // make header row
                LinearLayout ll100 = new LinearLayout(context);
                ll100.setOrientation(LinearLayout.HORIZONTAL);
                ll100.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ll100.setPadding(0, 30, 0, 0);
                ll100.setWeightSum(100.0f);

                // Header widths mirror the lap rows: 15 for the number, 32 for the running time, 5
                // for the gap, 32 for the lap time and 15 for the rank.
                final int item_weight0 = 15;
                final float item_weight1_0 = 32.f;
                final float item_weight1_1 = 5.f;
                final float item_weight0_1 = 15.f;

                TextView tv110 = new TextView(context);
                    setTextView(context, tv110, item_weight0, getString(R.string.NO_));
                    tv110.setTextSize(10.f);
                ll100.addView(tv110);

                TextView tv111 = new TextView(context);
                    setTextView(context, tv111, item_weight1_0, getString(R.string.TIME) );
                    tv111.setTextSize(10.f);
                ll100.addView(tv111);

                Space sp111 = new Space(context);
                    sp111.setLayoutParams( new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,item_weight1_1) );
                ll100.addView(sp111);

                TextView tv113 = new TextView(context);
                    setTextView(context, tv113, item_weight1_0, getString(R.string.LAP));
                    tv113.setTextSize(10.f);
                ll100.addView(tv113);

                TextView tv114 = new TextView(context);
                    setTextView(context, tv114, item_weight0_1, getString(R.string.RANK));
                    tv114.setTextSize(10.f);
                ll100.addView(tv114);

                owner.addView( ll100 );
            }

            // make item row
            LinearLayout ll_row = new LinearLayout( context );
                ll_row.setWeightSum(100.0f);
                ll_row.setOrientation( LinearLayout.HORIZONTAL );
                ll_row.setLayoutParams( new  LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ));
                ll_row.setPadding( 0, 30, 0, 0);

            // Field 0 is the running time at this lap and field 1 the lap's own time, both as
            // h:m:s.cc.
            String[] lap_times = laps.get(i).split("!");

            TextView tv100 = new TextView(context);
                setTextView(context, tv100, 15, String.valueOf(i+1));
            ll_row.addView(tv100);

            {
                String[] time = lap_times[0].split(":");
                // The dot is quoted because split takes a regex, where a bare '.' would match
                // every character. For "00:01:05.25" this yields 0, 1, 5 and 25, which calcTo10ms
                // turns into 6525.
                String[] time1 = time[2].split( Pattern.quote(".") );
                int full_time = calcTo10ms(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time1[0]), Integer.parseInt(time1[1]) );
                // Running-time bar: slowest is passed as 0, so the bar's maximum is the total time
                // and the bars grow lap by lap.
                RelativeLayout rl0 = setProgressBarAndText(context, aggregate.full_time, 0, lap_times[0], full_time, 32.f );
                ll_row.addView( rl0 );
            }
            {
                String[] time = lap_times[1].split(":");
                String[] time1 = time[2].split( Pattern.quote(".") );
                int full_time = calcTo10ms(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time1[0]), Integer.parseInt(time1[1]) );

                Space sp_gap = new Space(context);
                    sp_gap.setLayoutParams( new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,5.f) );
                ll_row.addView(sp_gap);

                // Lap bar: the maximum is the slowest lap, and passing the fastest lap lets the
                // helper colour the fastest and slowest laps differently.
                RelativeLayout rl1 = setProgressBarAndText(context, aggregate.fastest, aggregate.slowest, lap_times[1], full_time, 32.f );
                ll_row.addView( rl1 );
            }
            {
                TextView tv112 = new TextView(context);
                // After Aggregate sorts rank_list back by index, entry i belongs to lap i.
                setTextView(context, tv112, 15.f, String.valueOf(aggregate.rank_list.get(i).rank) );
                ll_row.addView(tv112);
            }
            owner.addView( ll_row );

        }

        // Starts the ad only when an ad view was created, after all views are in place; paid state
        // is read again here.
        if(mAdView != null)
            adc.start( mAdView, BillingOperation.getInstance().isPaid() );
    }

    // for Admob
    private AdView getAdView(Context context) {
        // Paid users get no ad view; everyone else gets a standard banner 150 pixels high, which
        // buildLayout later passes to AdControl.start.
        if(BillingOperation.getInstance().isPaid())
            return null;

        AdView mAdView = new AdView(context);
        mAdView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 150) );

        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mAdView.setAdSize(AdSize.BANNER);

        return mAdView;
    }

    // progress bar with overlaid time text; slowest == 0 draws it against the total time
    private RelativeLayout setProgressBarAndText(Context context, int full_time, int slowest, String str, int time, float weight){

        // Stacks a horizontal progress bar and a centred label in a RelativeLayout so the text
        // overlays the bar; the cell takes the given weight in its parent row.
        RelativeLayout rl0 = new RelativeLayout( context );
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT );
            lp1.weight = weight;
            rl0.setLayoutParams( lp1 );

        ProgressBar pb01 = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal );
            pb01.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ));
        rl0.addView(pb01);

        TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ));
            tv.setText(str);
            tv.setTextColor( Color.WHITE );
            tv.setTextSize( 18.f );
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        rl0.addView(tv);

        Drawable dd;
        // Lap bars are drawn against the slowest lap.
        pb01.setMax( slowest );
        // The second parameter is named full_time, but the lap bar passes the fastest lap in it,
        // so time == full_time picks the fastest colour. With fastest 500 and slowest 700, a 500
        // lap gets the fastest drawable, a 700 lap the slowest, and a 600 lap the plain one
        // filling 600 of 700. When fastest equals slowest, the fastest test wins because it comes
        // first.
        if(slowest == 0){
            pb01.setMax( full_time );
            dd = getResources().getDrawable((R.drawable.progress));
        }
        else if(time == full_time)  // fastest
            dd = getResources().getDrawable((R.drawable.progress_fastest));
        else if(time == slowest)    // slowest
            dd = getResources().getDrawable((R.drawable.progress_slowest));
        else
            dd = getResources().getDrawable((R.drawable.progress));

        pb01.setProgressDrawable(dd );
        // Progress is set after the maximum, because ProgressBar clamps progress to its current
        // max.
        pb01.setProgress( time );

        return rl0;
    }

    /**
     * Shared text style: zero width plus the given weight, so the parent row divides space by
     * weight; white, 18sp, centred. Callers override the size afterwards where needed.
     */
    private void setTextView(Context context, TextView tv, float weight, String str){
        tv.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,weight) );
        tv.setText(str);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18.f);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pauses the ad along with the activity.
        adc.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases the ad controller when the activity is destroyed.
        adc.destroy();
    }

    /**
     * Built from the raw lap strings; computes times in hundredths of a second and each lap's
     * rank, kept in lap order.
     */
    class Aggregate{
        Aggregate(List<String> laps){
            // Starting values chosen so that the first lap sets both extremes.
            int fastest = Integer.MAX_VALUE;
            int slowest = 0;
            int average = 0;

            for(int i = 0; i < laps.size(); i++){
                String []laps_str = laps.get(i).split("!");
                String[] time = laps_str[1].split(":");
                String[] time1 = time[2].split( Pattern.quote(".") );
                int lap_time = calcTo10ms(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time1[0]), Integer.parseInt(time1[1]) );

                if(fastest > lap_time)
                    fastest = lap_time;
                if(slowest < lap_time)
                    slowest = lap_time;
                // The total comes only from the last lap's running time, not from a sum of lap
                // times; the average is that total divided by the lap count in integer division,
                // so 1001 over 2 laps gives 500.
                if(i == laps.size() - 1){
                    String[] time_al = laps_str[0].split(":");
                    String[] time1_al = time_al[2].split( Pattern.quote(".") );
                    this.full_time = calcTo10ms(Integer.parseInt(time_al[0]), Integer.parseInt(time_al[1]), Integer.parseInt(time1_al[0]), Integer.parseInt(time1_al[1]) );
                    average = this.full_time / laps.size();
                }

                // rank_list already exists here even though it is declared below, because Java
                // runs field initializers before the constructor body.
                rank_list.add( new Rank(i, lap_time));
            }

            // Sort by lap time, assign ranks, then sort back by original index; since
            // Collections.sort is stable, the index sort restores lap i to position i.
            Collections.sort( this.rank_list, new MyCompLap() );
            LapView.this.setRank(this.rank_list);
            Collections.sort( this.rank_list, new MyCompIndex() );


            this.fastest = fastest;
            this.slowest = slowest;
            this.average = average;
        }

        public List<Rank> rank_list = new ArrayList<>();
        public int full_time;
        public int fastest;
        public int slowest;
        public int average;
    }

    /**
     * Inverse of convertToStringFormat: an hour is 360000 hundredths, a minute 6000 and a second
     * 100, so 0:01:05.25 gives 6525. The int result overflows beyond roughly 5965 hours.
     */
    int calcTo10ms(int hour, int minute, int second, int hundred_mili){
        return hour * 360000 + minute * 6000 + second * 100 + hundred_mili;
    }

    /**
     * Orders Rank entries by lap time, ascending, for ranking.
     */
    class MyCompLap implements Comparator<Rank>
    {
        public int compare(Rank o1, Rank o2) {
            // 第一引数が小さい場合は負の数
            if(o1.lap < o2.lap) {
                return -1;
            }
            // 第一引数が大きい場合は正の数
            else if(o1.lap > o2.lap) {
                return 1;
            }
            // 第一引数と第二引数が同じ場合は0
            return 0;
        }
    }

    /**
     * Orders Rank entries by original lap index, restoring lap order after ranking.
     */
    class MyCompIndex implements Comparator<Rank>
    {
        public int compare(Rank o1, Rank o2) {
            // 第一引数が小さい場合は負の数
            if(o1.index < o2.index) {
                return -1;
            }
            // 第一引数が大きい場合は正の数
            else if(o1.index > o2.index) {
                return 1;
            }
            // 第一引数と第二引数が同じ場合は0
            return 0;
        }
    }
    /**
     * One lap's position in the list, its time in hundredths of a second, and the rank setRank
     * assigns.
     */
    class Rank{
        Rank(int index, int lap){
            this.index = index;
            this.lap = lap;
        }
        int index;
        int lap;
        int rank;
    }
}
