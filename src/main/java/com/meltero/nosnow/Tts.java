/*
 * Wraps an Android TextToSpeech engine. The constructor starts the engine asynchronously, and the
 * caller's OnInitListener is expected to pass the status to onInit, which calls init. init uses
 * the requested locale if the engine supports it, otherwise English, and stores the choice in a
 * static field shared by all instances. speak cuts off any utterance in progress and replaces it
 * with the new text.
 */
package com.meltero.nosnow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class Tts {
    private TextToSpeech tts;
    final static int INIT_ERROR = -1;
    final static int LOCALE_ERROR = -2;
    final static int UNKNOWN_ERROR = -3;
    /**
     * Static, so every instance reads and writes the same locale.
     */
    static Locale locale;

    Tts(Context context,TextToSpeech.OnInitListener onInitListener){
        tts = new TextToSpeech(context,onInitListener);
    }

    /**
     * isLanguageAvailable returns zero or more for a supported language; the return value is
     * setLanguage's own code, or LOCALE_ERROR or INIT_ERROR.
     */
    public int init(int stats,Locale locale) {
        if(stats == TextToSpeech.SUCCESS){
            if (tts.isLanguageAvailable(locale) >= 0) {
                Tts.locale = locale;
                return tts.setLanguage(locale);
            }
            else if (tts.isLanguageAvailable(Locale.ENGLISH)>= 0) {
                Tts.locale = Locale.ENGLISH;
                return tts.setLanguage(Locale.ENGLISH);
            }else{
                Log.d("","Error SetLocale");
                return LOCALE_ERROR;
            }

        } else {
            Log.d("","Error Init");
            return INIT_ERROR;
        }
    }

    /**
     * Always asks for US English. Only LOCALE_ERROR shows a dialog, whose YES button opens a Play
     * Store page for a speech engine. Any exception is swallowed.
     */
    public static void onInit(Context context,Tts tts,int init) {
        try {
            int stats = tts.init(init,new Locale("en", "US"));
            if( stats == TextToSpeech.LANG_AVAILABLE ) {

            }else if(stats == LOCALE_ERROR){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(context.getString(R.string.YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //TTSエンジンインストールページに飛ぶ
                        String packageName = "com.google.android.tts";
                        Utility.openWeb(context,"https://play.google.com/store/apps/details?id=" + packageName);
                    }
                });
                builder.setNegativeButton(context.getString( R.string.NO),null );
                builder.show();
            }
        } catch (Exception ignored) {

        }
    }

    public Locale getLocale(){
        return locale;
    }

    public void setLocale(Locale locale){
        Tts.locale = locale;
        tts.setLanguage(locale);


    }

    public void destroy() {
        if (tts != null) {
            tts.shutdown();
        }
    }

    public void stop(){
        tts.stop();
    }

    public void setSpeechRate(float rate) {
        if (tts != null) {
            tts.setSpeechRate(rate);
        }
    }

    public void setSpeechPitch(float pitch) {
        if (tts != null) {
            tts.setPitch(pitch);
        }
    }

    /**
     * Empty text is ignored. QUEUE_FLUSH drops queued speech, and both API paths use utterance id
     * "1".
     */
    public void speak(String text) {
        if(text.length()>0){
            if(tts.isSpeaking()) {
                tts.stop();
            }
            int resultCode;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resultCode = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "1");
            }
            else{
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
                resultCode = tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }
            Log.d("TTS","speak result:" + resultCode);
        }
    }
}
