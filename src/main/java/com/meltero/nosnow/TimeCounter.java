/*
 * Runs a stopwatch as a bound service, kept in the foreground with a notification while its timer
 * runs. Clients bind, take the instance from MyBinder and drive it through start, stop, reset and
 * lap. A java.util.Timer ticks every 10 ms on its own thread. Each tick advances the split
 * counters only in COUNT, counts down the start delay in DELAY, and in RESET zeroes the counters
 * and shuts itself down. The counters and state are shared between that timer thread and the
 * caller's thread. Each recorded lap adds one entry at the same index to each of three lists.
 */
package com.meltero.nosnow;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimeCounter extends IntentService {
    final static String TAG = "TimeCounter";

    private TimerTask task;
    /**
     * RESET makes the next tick stop the timer; DELAY counts down start_delay; COUNT advances the
     * clock; STOP keeps the timer ticking but changes nothing, so start() from STOP resumes where
     * it left off.
     */
    enum STATE{RESET,DELAY,COUNT,STOP};
    STATE state = STATE.RESET;
    /**
     * lap_list, lap_log_list and lap_is_over_60minutes hold one entry per lap at the same index,
     * and reset() clears all three together.
     */
    List<String> lap_list = new ArrayList<>();
    List<String> lap_log_list = new ArrayList<>();
    List<Boolean> lap_is_over_60minutes = new ArrayList<>();
    /**
     * count_10ms stays in 0..99 and the seconds and minutes counters in 0..59; hours have no upper
     * limit.
     */
    private int count_10ms = 0;
    private int count_1s = 0;
    private int count_1m = 0;
    private int count_1h = 0;
    /**
     * Ticks spent in DELAY; every 100th tick (one second) takes one from start_delay, which is a
     * count of whole seconds.
     */
    private int start_delay_count = 0;
    private int start_delay = 0;
    private boolean start_delay_already_end = false;
    final int LAP_SIZE_MAX_PAYD =999;
    final int LAP_SIZE_MAX_FREE =99;
    int lap_size_max = LAP_SIZE_MAX_PAYD;
    private TheListener listener_for_end_of_delay = null;//開始遅延が終わった時にコールバック
    /**
     * Total hundredths at the previous lap; getCurrentLap_Format subtracts it to get the split,
     * then overwrites it.
     */
    int preFullTime10ms = 0;//前回のLAPタイムを計算するため

    /**
     * Only limits later calls to lap(); laps already stored beyond a lower cap are kept.
     */
    public void setLapMaxNum(boolean isPayd){
        if(isPayd)lap_size_max = LAP_SIZE_MAX_PAYD;
        else lap_size_max = LAP_SIZE_MAX_FREE;
    }

    public TimeCounter() {
        super("TimeCounter");
    }

    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    private void resetCount() {
        count_10ms = 0;
        count_1s = 0;
        count_1m = 0;
        count_1h = 0;
    }

    public int get10MSecondsOnly() {
        return count_10ms;
    }

    public int getSecondsOnly() {
        return count_1s;
    }

    public int getMinutesOnly() {
        return count_1m;
    }

    public int getHoursOnly() {
        return count_1h;
    }

    /**
     * Example: 1 h 2 m 3 s 45 gives 360000 + 12000 + 300 + 45 = 372345 hundredths; an int holds
     * this up to about 5,965 hours.
     */
    public int getFullCountTime10MSeconds() {
        return count_1h * 60 * 60 * 100 + count_1m * 60 * 100 + count_1s * 100 + count_10ms;
    }

    public boolean getDelayAlreadyEnd()
    {
        return start_delay_already_end;
    }

    /**
     * super is not called, so started intents are never queued to onHandleIntent; START_STICKY
     * asks the system to recreate the service if it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
    }

    final IBinder binder = new MyBinder();

    private Timer timer;

    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return binder;
    }

    /**
     * Returns the enclosing service itself, so a client bound in the same process calls its
     * methods directly.
     */
    public class MyBinder extends Binder {

        TimeCounter getService() {
            return TimeCounter.this;
        }

    }

    /**
     * Set by every recorded lap and cleared only by resetSavableFlag().
     */
    private boolean savable = false;

    private void startTimerTask() {
        final int period_ms = 10;
        // On Android O and later, a silent channel named after the app is created and tapping the
        // notification opens MainActivity; earlier versions get an empty Notification. Both use id
        // 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            String CHANNEL_ID = getString(R.string.app_name);
            Intent intent = new Intent(this,MainActivity.class);
            PendingIntent pic = PendingIntent.getActivity(this,0,intent,0);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_ID);
            notificationChannel.setSound(null, null);
            nm.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(this,CHANNEL_ID)
                    .setContentTitle(getString(R.string.IS_WORKING   ) )
                    .setSmallIcon(R.drawable.stopwatch)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(pic)
                    .build();
            startForeground(1,notification);
        }else {
            startForeground(1, new Notification());
        }

        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // Carries cascade upward, e.g. 0:59:59.99 plus one tick becomes 1:00:00.00.
                if (state == STATE.COUNT) {
                    count_10ms++;
                    if (count_10ms >= 100) {
                        count_10ms = 0;
                        count_1s++;
                        if (count_1s >= 60) {
                            count_1s = 0;
                            count_1m++;
                            if (count_1m >= 60) {
                                count_1m = 0;
                                count_1h++;
                            }
                        }
                    }
                } else if (state == STATE.DELAY) {
                    start_delay_count++;
                    if (start_delay_count % 100 == 0) {
                        start_delay--;
                    }
                    if (start_delay <= 0) {
                        count_10ms++;
                        if (count_10ms == 99) {
                            state = STATE.COUNT;
                            start_delay_already_end = true;
                            if (listener_for_end_of_delay != null) {
                                listener_for_end_of_delay.onCallListener();
                            }
                        }
                    }
                } else if (state == STATE.RESET) {
                    resetCount();
                    timer.cancel();
                    timer = null;
                    task.cancel();
                    task = null;
                    stopForeground(true);
                }
            }
        };
        timer.scheduleAtFixedRate(task, period_ms, period_ms);
    }

    /**
     * Only a call from RESET creates a new timer; from STOP it just sets the state, and a nonzero
     * start_delay then sends it back through DELAY.
     */
    public void start() {
        if (state == STATE.RESET) {
            // A timer that has not yet seen the reset is cancelled and the counts are zeroed
            // here, so only the new timer counts, from zero.
            if (timer != null) {
                timer.cancel();
                resetCount();
            }
            startTimerTask();
            Log.d(TAG,"LAP MAX:" + lap_size_max);
        }
        if (start_delay != 0)
            state = STATE.DELAY;
        else
            state = STATE.COUNT;
    }

    public void stop() {
        state = STATE.STOP;
    }

    public void reset() {
        // Counters are not zeroed here. The timer task does that on its next RESET tick, or
        // start() does if it comes first.
        state = STATE.RESET;
        // The delay is cleared too, so setStartDelayCount must be called again after a reset for
        // the next start to be delayed.
        start_delay_count = 0;
        start_delay = 0;
        start_delay_already_end = false;
        lap_list.clear();
        lap_log_list.clear();
        lap_is_over_60minutes.clear();
        preFullTime10ms = 0;
    }

    public STATE getState() {
        return state;
    }

    /**
     * Ignored unless counting and below lap_size_max. The over-an-hour flag is taken before the
     * strings, and getCurrentLap_Format must run exactly once per lap because it advances
     * preFullTime10ms.
     */
    public void lap() {
        if (state == STATE.COUNT) {
            if (lap_list.size() < lap_size_max) {
                if (count_1h > 0)
                    lap_is_over_60minutes.add(true);
                else
                    lap_is_over_60minutes.add(false);


                lap_list.add(getCurrentTime_Format());
                lap_log_list.add(getCurrentLap_Format());
                savable = true;
            }
        }
    }

    //リストに記録されているタイムが60分以上か
    public boolean isOver60minutesList(int index) {
        // An empty list or an out-of-range index returns false instead of throwing.
        if (lap_list.size() == 0) return false;
        if (index < 0 || lap_list.size() <= index)
            return false;
        return lap_is_over_60minutes.get(index);
    }

    public void setListenerForEndOfDelay(TheListener listener) {
        this.listener_for_end_of_delay = listener;
    }

    public void setStartDelayCount(int delay) {
        start_delay = delay;
    }

    public int getStartDelayCount() {
        return start_delay;
    }

    /**
     * Under an hour shows minutes, seconds and hundredths, e.g. 5 m 7 s 30 gives "05 07 30"; from
     * an hour on it shows hours, minutes and seconds and drops the hundredths.
     */
    public String getCurrentTime_Format() {
        if (count_1h <= 0) {
            return String.format("%02d %02d %02d", count_1m, count_1s, count_10ms);
        } else {
            return String.format("%02d %02d %02d", count_1h, count_1m, count_1s);
        }
    }

    public boolean isOver60minutesCurrent() {
        if (count_1h > 0)
            return true;
        else
            return false;
    }

    /**
     * Example: previous total 12345 (2:03.45), current 20000 (3:20.00): split 7655 is 1 m, leaving
     * 1655, which is 16 s and 55, so the result is "00:03:20.00!00:01:16.55", total before "!" and
     * split after.
     */
    public String getCurrentLap_Format() {
        int currentLap10ms = getFullCountTime10MSeconds()-preFullTime10ms ;
        preFullTime10ms =  getFullCountTime10MSeconds();

        int currentLap10ms_h = currentLap10ms / (60 * 60 * 100);
        currentLap10ms = currentLap10ms - currentLap10ms_h * 60 * 60 * 100;
        int currentLap10ms_m = currentLap10ms / (60 * 100);
        currentLap10ms = currentLap10ms - currentLap10ms_m * 60 * 100;
        int currentLap10ms_s = currentLap10ms / (100);
        currentLap10ms = currentLap10ms - currentLap10ms_s * 100;
        int currentLap10ms_tcs = currentLap10ms;

        return String.format("%02d:%02d:%02d.%02d!%02d:%02d:%02d.%02d", count_1h, count_1m, count_1s, count_10ms,
                currentLap10ms_h
                ,currentLap10ms_m
                ,currentLap10ms_s
                ,currentLap10ms_tcs
                );
    }

    public boolean getSavableFlag() {
        return savable;
    }

    public void resetSavableFlag() {
        savable = false;
    }
}
