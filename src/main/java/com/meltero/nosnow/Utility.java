/*
 * Static helpers for the app: simple dialogs, a button press animation, and intents for the
 * browser, text sharing, YouTube and the Play in-app review flow. They also keep lap logs in
 * Storage under LAP_LOGS as one string: entries are separated by "#", and each entry is a title,
 * "=", then lap strings joined by "/". saveLaps appends an entry and deleteLapLog removes one by
 * zero-based position. Both commit right after writing.
 */
package com.meltero.nosnow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.Locale;

public class Utility extends Activity{

    static void showMessage(Context context,int title,int message){
        showMessage(context,context.getString(title),context.getString(message));
    }

    /**
     * Cannot be dismissed by back or outside taps; the single OK button only closes it.
     */
    static void showMessage(Context context,String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    static void openConfirm(Context context,AlertDialog.Builder dialog, int title, int message){
        openConfirm(dialog,context.getString(title),context.getString(message));
    }

    /**
     * The caller adds buttons to the builder first; this sets title, message and cancelability,
     * then shows it.
     */
    static void openConfirm(AlertDialog.Builder dialog,String title,String message){
        dialog.setCancelable(true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    static void openRadio(Context context,AlertDialog.Builder dialog,int title,int list,int selection){
        openRadio(dialog,context.getString(title));
    }



    static void openRadio(AlertDialog.Builder dialog,String title){
        dialog.setCancelable(true);
        dialog.setTitle(title);
        dialog.show();
    }

    static void openList(Context context,AlertDialog.Builder dialog,int title){
        openList(dialog,context.getString(title));
    }

    static void openList(AlertDialog.Builder dialog,String title){
        dialog.setTitle(title);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Scales from 90% to full size about the view's centre over 250 ms; setFillBefore applies the
     * 90% scale before the animation starts.
     */
    public static void animateButton(View v) {
        ScaleAnimation sa = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, v.getWidth() / 2, v.getHeight() / 2);
        sa.setDuration(250);
        sa.setFillBefore(true);
        v.startAnimation(sa);
    }

    //URLをブラウザで開く
    static void openWeb(Context aContext, String aUrl){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
        aContext.startActivity(intent);
    }

    //ラップログの送信
    //index 0-基準
    static void openSendLap(Context context,String title, List<String> lap_array,boolean  editor_or_com_social){
        // The body is the title, a blank line, then each lap numbered from 1 with "!" replaced by
        // two spaces, e.g. "2  00:03:20.00  00:01:16.55". The "sent from" footer is added only
        // when the flag is false.
        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.LAP_LOG) + ":" + title);

        String body = "";
        body += title + "\r\n\r\n";
        for(int i=0;i<lap_array.size();i++){
            body += (i+1);
            body += "  ";
            body += lap_array.get(i).replace("!","  ");
            body += "\r\n";
        }
        if(!editor_or_com_social){
            body += "\r\n";
            body += context.getString(R.string.SEND_FROM) + " " + context.getString(R.string.app_name);
        }
        send.putExtra(Intent.EXTRA_TEXT,body);
        send.setType("text/plain");
        context.startActivity(send);
    }



    /**
     * ラップログ保存
     */
    static void saveLaps(String title, List<String> aLapArray) {
        //ラップのdataを成形
        String aWriteLapData = "";
        // Example: title "Run" with laps a and b gives "Run=a/b"; no "/" follows the last lap.
        aWriteLapData = title + "=";
        for (int i = 0; i < aLapArray.size(); i++) {
            aWriteLapData += aLapArray.get(i);

            if (i != aLapArray.size() - 1)
                aWriteLapData += "/";
        }
        //追記して保存
        String aWriteData = "";
        aWriteData = Storage.readString(Storage.LAP_LOGS);

        //既存のデータがあるなら区切りを入れる
        if (!aWriteData.isEmpty())
            aWriteData += "#";

        aWriteData += aWriteLapData;
        Storage.writeString(Storage.LAP_LOGS, aWriteData);
        Storage.commit();
    }

    /**
     * ラップログの削除
     * @param aIndex
     */
    static void deleteLapLog(int aIndex) {
        String aWriteData = "";

        // The index counts "#"-separated entries from zero; an index out of range writes the data
        // back unchanged.
        aWriteData = Storage.readString(Storage.LAP_LOGS);
        if (aWriteData.isEmpty())
            return;

        String aWriteNewData = "";
        String[] aDatas = aWriteData.split("#");
        boolean addPriFlag = false;
        for (int i = 0; i < aDatas.length; i++) {
            if (i != aIndex) {
                // A "#" is added only after a kept entry, so skipping the first entry does not
                // leave a leading separator.
                if (addPriFlag) {
                    aWriteNewData += "#";
                }
                String data = aDatas[i];
                aWriteNewData += data;
                addPriFlag = true;
            }
        }
        Storage.writeString(Storage.LAP_LOGS, aWriteNewData);
        Storage.commit();
    }

    /**
     * Returns one of four fixed labels for Japanese, English, Chinese in CN, or Chinese in TW or
     * HK; any other locale, including Chinese elsewhere, yields "ja".
     */
    public static String getLocaleId(){
        Locale locale = Locale.getDefault();
        String language,country;
        language = locale.getLanguage();
        country = locale.getCountry();

        String localeId = "ja";
        if(language.equals("ja")){
            localeId = "日本語";
        }else if(language.equals("en")){
            localeId = "英語";
        }else if(language.equals("zh") && country.equals("CN")){
            localeId = "簡体字";
        }else if(language.equals("zh") &&( country.equals("TW") || country.equals("HK"))){
            localeId = "繁体字";
        }

        return localeId;
    }

    //プレイリストを開く
    public static void openYoutubePlaylist(Context context,String playlistId) {
        // The intent is limited to the YouTube app package, and the argument is parsed as a whole
        // URI.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.google.android.youtube");
        intent.setData(Uri.parse(playlistId));
        context.startActivity(intent);
    }

    //動画を開く
    public static void openYoutubeVideo(Context context,String videoId) {
        // No package is set, so any app handling the vnd.youtube scheme may open it; the id is
        // also passed as a VIDEO_ID extra.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("vnd.youtube:" + videoId));
        intent.putExtra("VIDEO_ID", videoId);
        context.startActivity(intent);

    }

    //適切なバージョンの評価ダイアログを開くメソッド
    public static void openRatePage(Activity activity) {//任意でActivityのObjectを渡す

        requestInAppReview(activity);
    }


    //インアプリ・ダイアログ（レビュー・ポップアップ）
    private static void requestInAppReview(Activity activity){
        // Two steps: first request a ReviewInfo, then launch the flow with it. If the request
        // fails, nothing is shown and no error is reported.
        ReviewManager manager = ReviewManagerFactory.create(activity.getBaseContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener((_task) -> {
                    Log.d("requestInAppReview()", "addOnCompleteListener");
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });

    }

    /**
     * Returns versionName, or an empty string if the package lookup throws NameNotFoundException.
     */
    public static String getVersion(Context ctx){
        PackageManager pm = ctx.getPackageManager();
        String ver = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            ver = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ver;
    }
}
