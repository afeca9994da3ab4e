/*
 * Lets the user tune clap detection against a live microphone level. onResume loads the detection
 * level, release level and clap control choice from Storage into the PaintClapLevel view. It also
 * starts a Mic whose periodic callback feeds each reading to that view, redraws it and updates a
 * detection icon. onPause frees the Mic and writes the three values back. Buttons step either
 * level by 100, and the control picker limits unpaid users and asks for confirmation while a sound
 * option is on.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;

public class ClapLevelAdjust extends FragmentActivity {
    /**
     * Draws the level and holds both thresholds; onPause reads them back from it for saving.
     */
    PaintClapLevel main_view;

    Mic mic;
    AudioRecord.OnRecordPositionUpdateListener listener;
    /**
     * Index of the chosen clap control within Storage.CLAP_CONTROL.item_list, loaded in onResume
     * and saved in onPause.
     */
    int clap_control_setting = 0;

    private ImageView iv_icon;
    /**
     * Read once in onCreate and only decides which list is offered; the click handler checks
     * isPaid again on its own.
     */
    private boolean is_pro_edition;

    AdControl adc = new AdControl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Point real_size = DisplaySizeCheck.getRealSize(this);

        setContentView(R.layout.clap_level_adjust_root);

        main_view = findViewById(R.id.count_view);
        main_view.setDeviceStatus(getResources().getConfiguration(), real_size);
        initIcon();

        is_pro_edition = BillingOperation.getInstance().isPaid();

        // Paid users get the ad view hidden instead of an ad request.
        adc.start((AdView) findViewById(R.id.ad), BillingOperation.getInstance().isPaid());
    }

    @Override
    protected void onResume() {
        super.onResume();
        adc.resume();
        clap_control_setting = Storage.read(Storage.CLAP_CONTROL);

        // Stored levels are narrowed to short, the type the view's level methods take.
        main_view.initDetectionLevel((short) Storage.read(Storage.CLAP_DETECT_LEVEL));  //検出レベルの設定
        main_view.initReleaseLevel((short) Storage.read(Storage.CLAP_RELEASE_LEVEL));      //リリースレベル
        setButtonText(R.id.button_clap_control, Storage.CLAP_CONTROL.item_list[clap_control_setting]);

        // Each resume builds a new listener and Mic, and each pause destroys the Mic, so a Mic
        // exists only while the screen is in front.
        listener = new AudioRecord.OnRecordPositionUpdateListener() {
            public void onPeriodicNotification(AudioRecord recoder) {
                if (main_view != null) {
                    //getLevel()で音のレベル値を取得.onPeriodicNotificationにより一定間隔で繰り返し呼び出されるので取得した値をmainViewに引き渡し
                    main_view.setMicLevel(mic.getLevel(recoder));
                    main_view.invalidate();
                    // The icon's visibility follows main_view.isDetectedPressing() after every
                    // reading.
                    switchOnIcon(main_view.isDetectedPressing());
                }
            }

            public void onMarkerReached(AudioRecord recoder) {
            }
        };

        mic = new Mic(listener);

        // Keeps the screen on while the level is shown; onPause clears the flag.
        lockScreenOn();
    }

    /**
     * レイアウト終了
     *
     * @method onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        adc.pause();
        // Frees the microphone; the next onResume builds a new Mic.
        mic.destroy();      // マイクリソースの開放

        unlockScreenOn();  // スクリーンロックOFF

        // Saves the values that onResume reloads; Storage.commit runs once after all three writes.
        Storage.write(Storage.CLAP_DETECT_LEVEL, main_view.getDetectionLevel());
        Storage.write(Storage.CLAP_RELEASE_LEVEL, main_view.getReleaseLevel());
        Storage.write(Storage.CLAP_CONTROL, clap_control_setting);
        Storage.commit();
    }

    //-----------------------------------------------------------------------------------
    //　onDestroy
    //-----------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        adc.destroy();
    }

    void lockScreenOn() {   // スクリーンロックOFF
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void unlockScreenOn() {  // スクリーンロック解除（通常の状態に戻す）
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /*
        カウントダウンサウンドを中止させる場合は、
        確認メッセージを出す
     */
    void showConfirm(Context context, final int id){
        // Only a click whose view id is 0 turns off both countdown sound and time signal and then
        // applies the chosen control id; any other click leaves the setting unchanged.
        new OriginalTextMessage().open(context,
            0,
            0,
            R.string.CONFIRM_SOUND_OFF,
            new int[] {R.string.YES, R.string.NO},
            false,
            false,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == 0) {
                        Storage.write(Storage.START_COUNTDOWN_SOUND, 0);
                        Storage.write(Storage.TIME_SIGNAL, 0);
                        Storage.commit();

                        clap_control_setting = id;
                        setButtonText(R.id.button_clap_control, Storage.CLAP_CONTROL.item_list[id]);
                    }
                }
            },
            null);
    }

    /**
     * Shows an OK-only notice; its click handler is empty, so the blocked choice is simply
     * dropped.
     */
    private void showFreeVersionLimit(Context context){
        new OriginalTextMessage().open(context,
                R.string.FREE_FUNCTION_LIMIT,
                0,
                0,
                new int[] {R.string.OK},
                false,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                },
                null);
    }

    public void onButton(View view) {
        switch (view.getId()) {
            case R.id.button_clap_control:
                showControlList(view.getContext());
                break;
            case R.id.button_detection_down: //検出レベルを下げる
                // Each press moves a level by 100 units of the view's short level.
                main_view.decreaseDetectionLevel((short) 100);
                break;
            case R.id.button_detection_up:    //検出レベルを上げる
                main_view.increaseDetectionLevel((short) 100);
                break;
            case R.id.button_release_down:    //ライジングエッジの下限検出レベルを下げる
                main_view.decreaseReleaseLevel((short) 100);
                break;
            case R.id.button_release_up:     //ライジングエッジの下限検出レベルを上げる
                main_view.increaseReleaseLevel((short) 100);
                break;
        }
    }

    /*
        コントロールデバイスの選択
    */
    private void showControlList(Context context){

        // Six choices for unpaid users; paid users get the full Storage.CLAP_CONTROL.item_list.
        int[] free_list = {
                R.string.OFF,
                R.string.START,
                R.string.STOP,
                R.string.START_STOP,
                R.string.LAP_PRO,
                R.string.START_LAP_PRO};

        int[] all_list;

        if (is_pro_edition){
            all_list = Storage.CLAP_CONTROL.item_list;
        }else{
            all_list = free_list;
        }

        new OriginalList().open(context,
            R.string.CLAP_CONTROL,
            0,
            all_list,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // val is the clicked view's id; below, it is stored and used as an index into
                    // Storage.CLAP_CONTROL.item_list.
                    int val = v.getId();
                    // Ids above 3 need the paid version. Example: an unpaid pick with id 4 or 5
                    // shows the limit notice and keeps the old setting.
                    if (val > 3 && !BillingOperation.getInstance().isPaid()){
                        showFreeVersionLimit(v.getContext());
                        return;
                    }

                    // Any control other than id 0, chosen while countdown sound or time signal is
                    // on, goes through showConfirm, which applies it only after that confirmation.
                    if ((Storage.read(Storage.START_COUNTDOWN_SOUND) != 0
                            || Storage.read(Storage.TIME_SIGNAL) != 0)
                            && val !=0){
                            // 音が出ているなら止めさせるか確認
                            showConfirm(v.getContext(), val);
                        return;
                    }


                    // Held only in the field until onPause saves it to Storage.
                    clap_control_setting = val;
                    setButtonText(R.id.button_clap_control, Storage.CLAP_CONTROL.item_list[val]);
                }
            });
    }

    //ボタンのテキストを更新
    public void setButtonText(int id, int str_ref) {
        Button button = findViewById(id);
        button.setText(getString(str_ref));
    }

    /**
     * Must run after setContentView, because it looks up the icon view; the icon starts hidden.
     */
    void initIcon(){
        iv_icon = findViewById(R.id.image_view_pressing);
        iv_icon.setBackground(getResources().getDrawable(R.drawable.detect));
        switchOnIcon(false);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout, so showing it does not
     * shift other views.
     */
    void switchOnIcon(boolean is_visible){
        if(is_visible){
            iv_icon.setVisibility(View.VISIBLE);
        }else{
            iv_icon.setVisibility(View.INVISIBLE);
        }
    }
}
