/*
 * Wraps one MediaPlayer that create builds from an app resource or a file path, that play prepares
 * and starts, and that stop and release end. Most methods return an error_code ordinal, where 0
 * means success. The offset form of play starts a daemon Timer. Each Timer tick posts work through
 * mHandler to restart the player or stop it, and shares loopForTimer, offsetForTimer and mTimer
 * with play. play, getLength and pause act only after create has set mp.
 */
package com.meltero.nosnow;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer extends Activity {
    /*
        リソース、メモリおよびファイルへアクセスした際のエラーコード
    */
    public enum error_code{
        /**
         * Codes travel as ordinal() ints: NO_ERROR is 0, PLAYBACK is 5 and STOP is 9. Inserting or
         * reordering constants changes the numbers callers compare against.
         */
        NO_ERROR,           // エラー無し
        DATA_SOURCE_INTERNAL,         // DataSource内部サウンドに失敗
        DATA_SOURCE_EXTERNAL,         // DataSource外部サウンドに失敗
        AUDIO_STREAM_TYPE,  // AudioStremType設定に失敗
        VOLUME_BUTTON_STREAM,// ボリュームボタンタイプに失敗
        PLAYBACK,           // 再生に失敗
        PLAYBACK_OFFSET,     // 再生(開始位置付き)に失敗
        PLAYBACK_OFFSET_TIMER,// 再生(開始位置付き)に失敗(タイマーか)
        PAUSE,               // 再生リソースの開放に失敗
        STOP,                // 再生ミス（リソースが獲得されていない）
        DESTROY,             // 再生リソースの完全開放に失敗
        DURATION,            // 時間取得(全体)に失敗
        CURRENT_POSITION,    // 時間取得（中断時）に失敗

    };

    private final String C_NAME = "AP";
    /**
     * Null before the first create and after release; each create replaces it.
     */
    MediaPlayer mp;

    StopperTask timerTask = null;
    Timer mTimer = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * StopperTask's player calls run there instead of on the Timer thread.
     */
    Handler mHandler = new Handler();

    /**
     * The offset play sets this, and StopperTask reads it on each tick to choose between
     * restarting at offsetForTimer and stopping.
     */
    boolean  loopForTimer = false;
    int offsetForTimer;


    /*
        ＜第一引数＞
        コンテキストオブジェクト
        ＜第ニ引数＞
        ロードする音源(resource)
        ＜第三引数＞
        AudioManagerクラスのストリームタイプ
        ＜戻り値＞
        error_codeで定義された値
     */
    public int create(Context context, int resource, int stream_type) {
        String path;

        // Stops and releases any earlier player and cancels the repeat timer before mp is
        // replaced. The results are ignored, so a first call with no player only logs.
        stop();
        release();

        // オブジェクトの生成(システムで用意されたオーディオリソースに使用できる)
        mp = new MediaPlayer();

        path = "android.resource://" + context.getPackageName() + "/" + String.valueOf(resource);

        try {
            mp.setDataSource(context, Uri.parse(path));
        } catch (IOException e) {
            Log.e("exception", "path=" + path);
            return error_code.DATA_SOURCE_INTERNAL.ordinal();
        }

        try {
            // The stream type only takes effect if set before prepare, which play performs later.
            mp.setAudioStreamType(stream_type);
        }catch (Exception e){
            Log.e("exception", "type=" + stream_type);
            return error_code.AUDIO_STREAM_TYPE.ordinal();
        }

        return error_code.NO_ERROR.ordinal();
    }


    /*
        外部ファイル用
        ＜第一引数＞
           ファイル名(絶対パス)
        ＜第ニ引数＞
         AudioManagerクラスのストリームタイプ
        ＜戻り値＞
         error_codeで定義された値
     */
    public int create(String path, int stream_type) {

        stop();
        release();

        // 外部ファイルを読み込むときはResourceIdではない
        mp = new MediaPlayer();

        try {
            mp.setDataSource(path);
        } catch (Exception e) {
            Log.e("exception", "path=" + path);
            return error_code.DATA_SOURCE_EXTERNAL.ordinal();
        }

        try {
            mp.setAudioStreamType(stream_type);
        }catch (Exception e){
            Log.e("exception", "type=" + stream_type);
            return error_code.AUDIO_STREAM_TYPE.ordinal();
        }

        return error_code.NO_ERROR.ordinal();
    }

    /*
        ＜第一引数＞
          コンテキストオブジェクト
        ＜第二引数＞
           AudioManagerクラスのストリームタイプ
        ＜戻り値＞
         error_codeで定義された値
     */
    public int setVolumeButtonStream(Context context, int stream_type ) {
        // The context must be an Activity; any other context fails the cast and returns
        // VOLUME_BUTTON_STREAM.
        try {
            ((Activity) context).setVolumeControlStream(stream_type);
        }catch (Exception e){
            Log.e("exception", "type=" + stream_type);
            return error_code.VOLUME_BUTTON_STREAM.ordinal();
        }
        return error_code.NO_ERROR.ordinal();
    }

    /*
        ＜第一引数＞
         ループ再生
           true : ループする
           false ; ループしない
        ＜戻り値＞
         error_codeで定義された値
     */
    public int play(boolean loop){
        if (mp != null) {
            try {
                mp.setLooping(loop);
                // prepare runs synchronously and is valid only from the initialized or stopped
                // state, so a second play on a started player lands in the catch and returns
                // PLAYBACK.
                mp.prepare();
                mp.start();

            } catch (Exception e) {
                Log.e("exception", "loop=" + loop);
                return error_code.PLAYBACK.ordinal();
            }
            return error_code.NO_ERROR.ordinal();
        }else {
            Log.e("exception", "NULL");
        }
        return error_code.PLAYBACK.ordinal();
    }

    /*
        indexの開始位置から再生する
        ＜第一引数＞
         ループ再生
           true : ループする
           false ; ループしない
        ＜第2引数＞
          再生開始位置(ミリ秒)
        ＜第3引数＞
          繰り返し間隔（ミリ秒)
        ＜戻り値＞
         error_codeで定義された値  
     */
    public int play(boolean loop, int offset, int repeat_offset){
        if (mp != null) {

            // Saved so StopperTask can replay from the same offset on later ticks.
            loopForTimer = loop;
            offsetForTimer = offset;
            try {
                // Native looping stays off because the timer drives repetition; native looping
                // would wrap to 0 instead of to the offset.
                mp.setLooping(false);
                mp.prepare();
                mp.seekTo(offsetForTimer);
                mp.start();
                Log.i("first", "play");
                timerTask = new StopperTask();
                mTimer = new Timer(true);
                // The first tick comes after repeat_offset ms, then one every repeat_offset ms.
                // Example: offset 2000 with repeat_offset 5000 plays 2000–7000 ms. With loop true
                // that span restarts every 5 s; with loop false it stops once after 5 s. A
                // repeat_offset of 0 or less makes schedule throw, which returns PLAYBACK_OFFSET.
                mTimer.schedule(timerTask, repeat_offset, repeat_offset);

            } catch (Exception e) {
                Log.e("exception", "loop=" + loop);
                return error_code.PLAYBACK_OFFSET.ordinal();
            }
            return error_code.NO_ERROR.ordinal();
        }else {
            Log.e("exception", "NULL");
        }
        return error_code.PLAYBACK_OFFSET.ordinal();

    }

    /**
     * Timer callback for the offset play; it only posts work to mHandler, so the player is touched
     * on the handler's thread.
     */
    class StopperTask extends TimerTask{
        public void run(){
            mHandler.post(new Runnable() {
                public void run() {
                    // Restarting needs stop, then prepare, because a stopped player cannot seek or
                    // start until it is prepared again; a failure cancels the timer so later ticks
                    // do not retry.
                    if (loopForTimer) {
                        try{
                            mp.stop();
                            mp.prepare();
                            mp.seekTo(offsetForTimer);
                            mp.start();
                            Log.i("repeat", "play");
                        } catch (Exception e) {
                            Log.e("exception", "play");
                            mTimer.cancel();
                            mTimer.purge();
                        }
                    } else {
                        // A non-looping play ends on the first tick and cancels the timer, so this
                        // branch runs once.
                        try{
                            mp.stop();
                            mTimer.cancel();
                            mTimer.purge();
                            Log.i("repeat", "stop");
                        } catch (Exception e) {
                            Log.e("exception", "play");
                            mTimer.cancel();
                            mTimer.purge();
                        }
                    }
                }
            });
        }
    }

    /*
       再生停止
       ＜戻り値＞
        error_codeで定義された値        
    */
    public int stop(){
        // Cancelling the timer first ends further ticks, so none restarts playback after this
        // stop.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }

        // mp is kept after stop; only release() frees it and sets it to null. A player that was
        // never prepared cannot stop, which is reported as STOP.
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                return error_code.STOP.ordinal();
            }

            return error_code.NO_ERROR.ordinal();

        } else {
            Log.e("exception", "NULL");
        }

        return error_code.STOP.ordinal();
    }

    /*
        リソースの完全開放
        ＜戻り値＞
         error_codeで定義された値
     */
    public int release() {
        // release frees the native player, and nulling mp sends later calls into their null
        // branches. With no player the method returns DESTROY.
        if (mp != null) {
            mp.release();
            mp = null;
            return error_code.NO_ERROR.ordinal();
        }else {
            Log.e("exception", "NULL");
            }

        return error_code.DESTROY.ordinal();
    }

    /*
        時間長取得
        ＜戻り値＞
        ０以上 : 正常(時間(ミリ秒))
        -1     : (異常）Nullのため
     */
    public int getLength(){
        // Needs a player freshly set up by create or a stopped one; on a started player prepare
        // throws and the method returns -1.
        if (mp != null) {
            try{
              mp.prepare();
            } catch (Exception e) {
                Log.e("exception", "NULL");
                return -1;
            }

            int len = mp.getDuration();
            // Stopped, the player can be prepared again by play.
            mp.stop();
            Log.i("len=" + len, "ms");
            return len;
        }else {
            Log.e("null", "NULL");
        }
        return -1;
    }

    /*
        停止中にできるだけ正確な時間を取得する
        戻り値
        ０以上 : 時間(ミリ秒)
       ０      : (異常）Nullのため
     */
    public int getCurrentPosition(){
        // Returns 0 both when there is no player and at position 0, so the value alone cannot tell
        // these apart.
        if (mp != null) {
            return mp.getCurrentPosition();
        }else {
            Log.e("null", "NULL");
        }
        return 0;
    }

    /*
        音源の一時停止
     */
    public void pause(){
        if (mp != null) {
            // Unlike stop, this returns nothing, so a caller cannot tell a missing player from
            // success.
            mp.pause();

        }else {
            Log.e("null", "NULL");
        }

    }
}
