/*
 * Settings screen for seven stored options, each shown as a button labelled with its current
 * choice. onCreate pairs each button with its Storage parameter, then restoreButtonText reads the
 * stored indices and sets the labels. A tap opens a list dialog; its listener takes the chosen
 * index, writes and commits it, and relabels the button. The free edition accepts only indices 0
 * and 1 for delayed start and time signal. Turning on a time signal or countdown sound while clap
 * control is on asks for confirmation first and then clears clap control.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

public class SystemSetting extends AppCompatActivity {

    /**
     * Read from billing in onCreate. It decides which labels the delayed-start and time-signal
     * lists show and whether indices above 1 are accepted.
     */
    private boolean is_pro_edition;
    /**
     * Pairs each button with the setting whose label it shows; filled in onCreate and walked by
     * restoreButtonText.
     */
    private SystemSettingParameter setting_param_table[];
    private AdControl adc = new AdControl();

    class SystemSettingParameter {
        int button_id;
        Storage.StorageParameter parameter;

        SystemSettingParameter(int id, Storage.StorageParameter param) {
            button_id = id;
            parameter = param;
        }
    }

    /**
     * Each case opens the chooser for one setting; ids not listed match no case and nothing
     * happens.
     */
    public void onButton(View view) {
        switch (view.getId()) {
            case R.id.button_orientation:
                openOrientationList(view.getContext());
                break;
            case R.id.button_start_count:
                openStartCountList(view.getContext());
                break;
            case R.id.button_time_signal:
                openTimeSignal(view.getContext());
                break;

            case R.id.button_start_countdown_sound:
                openStartCountdownSound(view.getContext());
                break;
            case R.id.button_time_signal_sound:
                openTimeSignalSound(view.getContext());
                break;
            case R.id.button_keep_screen_on:
                openKeepScreenOn(view.getContext());
                break;
            case R.id.button_tap_vibration:
                openTapVibration(view.getContext());
                break;
        }
    }

    /**
     * Shows or hides the countdown sound spacer, label and button together; GONE takes them out of
     * the layout so the rows below move up.
     */
    private void showDelayedStartSoundButton(boolean visible) {
        int mode = View.VISIBLE;
        if (!visible) mode = View.GONE;
        findViewById(R.id.space_start_countdown_sound).setVisibility(mode);
        findViewById(R.id.text_view_start_countdown_sound).setVisibility(mode);
        findViewById(R.id.button_start_countdown_sound).setVisibility(mode);
    }

    private void showTimeSignalSoundButton(boolean visible) {
        int mode = View.VISIBLE;
        if (!visible) mode = View.GONE;
        findViewById(R.id.space_time_signal_sound).setVisibility(mode);
        findViewById(R.id.text_view_time_signal_sound).setVisibility(mode);
        findViewById(R.id.button_time_signal_sound).setVisibility(mode);
    }


    void setButtonText(int button_id, int text_id) {
        Button btn = findViewById(button_id);
        btn.setText(getString(text_id));
    }

    void setButtonTextColor(int button_id, int color) {
        Button btn = findViewById(button_id);
        btn.setTextColor(color);
    }

    /**
     * Reads every setting in the table and refreshes its button, so each stored value must be a
     * valid index into its item_list. A null item_list means the value is a color, which is
     * applied as text color instead. The two dependent rows are hidden when their controlling
     * setting is 0; for example, START_COUNT 0 (OFF) hides the countdown sound row.
     */
    void restoreButtonText() {
        for (int i = 0; i < setting_param_table.length; i++) {
            SystemSettingParameter ssp = setting_param_table[i];
            int value = Storage.read(ssp.parameter);
            if (ssp.parameter.item_list != null) {
                setButtonText(ssp.button_id, ssp.parameter.item_list[value]);
            } else {
                setButtonTextColor(ssp.button_id, value);
            }
            if (ssp.button_id == R.id.button_start_count) {
                showDelayedStartSoundButton((value == 0) ? false : true);
            }
            if (ssp.button_id == R.id.button_time_signal) {
                showTimeSignalSoundButton((value == 0) ? false : true);// time signal not off
            }
        }
    }

    /**
     * The dialog reports the choice through the clicked view's id, which is used as the item
     * index. Each pick is written and committed at once, then the button label is updated.
     */
    void openOrientationList(Context context) {
        OriginalList ol = new OriginalList();
        View.OnClickListener ofi = new View.OnClickListener() {
            public void onClick(View view) {
                int label_id = Storage.ORIENTATION.item_list[view.getId()];
                Storage.write(Storage.ORIENTATION, view.getId());
                Storage.commit();
                setButtonText(R.id.button_orientation, label_id);
            }
        };
        ol.open(context, R.string.ORIENTATION, 0, Storage.ORIENTATION.item_list, ofi);
    }

    void openStartCountList(Context context) {
        // Same length as the full list, with pro labels at positions 2 to 4, so positions still
        // line up with stored indices.
        int free_items[] = {R.string.OFF, R.string._5_SECONDS,
                R.string._10_SECONDS_PRO, R.string._30_SECONDS_PRO, R.string._1_MINUTE_PRO};
        OriginalList ol = new OriginalList();

        View.OnClickListener ofi = new View.OnClickListener() {
            public void onClick(View view) {
                // Free users picking index 2 to 4 get the limit message and nothing is stored. The
                // label below comes from the full list, so the button shows the normal label.
                if (!is_pro_edition) {
                    if (view.getId() != 0 && view.getId() != 1) {
                        showFreeVersionLimit(view.getContext());
                        return;
                    }
                }
                int label_id = Storage.START_COUNT.item_list[view.getId()];
                Storage.write(Storage.START_COUNT, view.getId());
                Storage.commit();
                setButtonText(R.id.button_start_count, label_id);
                showDelayedStartSoundButton((view.getId() == 0) ? false : true);
            }
        };
        ol.open(context, R.string.DELAYED_START, 0,
                (is_pro_edition ? Storage.START_COUNT.item_list : free_items), ofi);
    }


    /**
     * Asked when a time signal would be turned on while clap control is on; dat is the chosen
     * index, captured by the listener. Yes (id 0) clears clap control and saves the time signal in
     * one commit. Any other answer leaves both settings as they were.
     */
    void showConfirm_TimeSignal(Context context, int dat) {


        OriginalTextMessage otm = new OriginalTextMessage();
        View.OnClickListener yes = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == 0) {//yes
                    int label_id = Storage.TIME_SIGNAL.item_list[dat];
                    Storage.write(Storage.CLAP_CONTROL, 0);//clap control off
                    Storage.write(Storage.TIME_SIGNAL, dat);
                    Storage.commit();
                    setButtonText(R.id.button_time_signal, label_id);
                    showTimeSignalSoundButton(dat != 0);
                }
            }
        };

        otm.open(context, 0, 0, R.string.CONFIRM_CLAP_OFF,
                new int[]{R.string.YES, R.string.NO}, false, false,
                yes, null);

    }

    /**
     * Same confirmation as for the time signal, applied to the countdown sound; on yes, clap
     * control is cleared in the same commit.
     */
    void showConfirm_StartCountDown(Context context, int dat) {


        OriginalTextMessage otm = new OriginalTextMessage();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == 0) {//yes
                    int label_id = Storage.START_COUNTDOWN_SOUND.item_list[dat];
                    Storage.write(Storage.CLAP_CONTROL, 0);//clap control off
                    Storage.write(Storage.START_COUNTDOWN_SOUND, dat);
                    Storage.commit();
                    setButtonText(R.id.button_start_countdown_sound, label_id);
                }
            }
        };

        otm.open(context, 0, 0, R.string.CONFIRM_CLAP_OFF,
                new int[]{R.string.YES, R.string.NO}, false, false,
                listener, null);

    }

    void openStartCountdownSound(Context context) {
        OriginalList ol = new OriginalList();
        View.OnClickListener ofi = new View.OnClickListener() {
            public void onClick(View view) {
                // Choosing OFF never needs confirmation. Any other choice while clap control is
                // non-zero goes through the confirmation and is saved only on yes.
                if (Storage.read(Storage.CLAP_CONTROL) != 0 && view.getId() != 0) {
                    showConfirm_StartCountDown(view.getContext(), view.getId());
                } else {
                    int label_id = Storage.START_COUNTDOWN_SOUND.item_list[view.getId()];
                    Storage.write(Storage.START_COUNTDOWN_SOUND, view.getId());
                    Storage.commit();
                    setButtonText(R.id.button_start_countdown_sound, label_id);
                }
            }
        };


        ol.open(context, R.string.DELAYED_START_SOUND, 0, Storage.START_COUNTDOWN_SOUND.item_list, ofi);
    }


    /**
     * Unlike the two lists above, this one saves the choice directly without checking clap
     * control.
     */
    void openTimeSignalSound(Context context) {
        OriginalList ol = new OriginalList();
        View.OnClickListener ofi = new View.OnClickListener() {
            public void onClick(View view) {
                int label_id = Storage.TIME_SIGNAL_SOUND.item_list[view.getId()];
                Storage.write(Storage.TIME_SIGNAL_SOUND, view.getId());
                Storage.commit();
                setButtonText(R.id.button_time_signal_sound, label_id);
            }
        };
        ol.open(context, R.string.TIME_SIGNAL_SOUND, 0, Storage.TIME_SIGNAL_SOUND.item_list, ofi);
    }


    void openTimeSignal(Context context) {
        int freeitems[] = {R.string.OFF, R.string.PER_1_SECONDS,
                R.string.PER_5_SECONDS_PRO, R.string.PER_10_SECONDS_PRO, R.string.PER_30_SECONDS_PRO,
                R.string.PER_1_MINUTE_PRO};
        OriginalList ol = new OriginalList();

        View.OnClickListener ofi = new View.OnClickListener() {
            public void onClick(View view) {
                // The free-edition check runs before the clap check. A free user with clap control
                // on who picks index 3 sees only the limit message, while a pro user with clap
                // control on who picks 1 sees the confirmation.
                if (!is_pro_edition) {
                    if (view.getId() != 0 && view.getId() != 1) {
                        //+++++ free version limited +++++
                        showFreeVersionLimit(view.getContext());
                        return;
                    }
                }
                if (Storage.read(Storage.CLAP_CONTROL) != 0 && view.getId() != 0) {
                    showConfirm_TimeSignal(view.getContext(), view.getId());
                } else {
                    int label_id = Storage.TIME_SIGNAL.item_list[view.getId()];
                    Storage.write(Storage.TIME_SIGNAL, view.getId());
                    Storage.commit();
                    setButtonText(R.id.button_time_signal, label_id);
                    // Choosing OFF (0) hides the time signal sound row; any other choice shows it.
                    showTimeSignalSoundButton((view.getId() == 0) ? false : true);
                }
            }
        };
        ol.open(context, R.string.TIME_SIGNAL, 0,
                (is_pro_edition ? Storage.TIME_SIGNAL.item_list : freeitems), ofi);
    }


    /**
     * Saves the keep-screen-on choice (index 0 or 1) as soon as it is picked and updates the
     * button label.
     */
    void openKeepScreenOn(Context context) {
        OriginalList ol = new OriginalList();
        View.OnClickListener ofi = new View.OnClickListener() {
            public void onClick(View view) {
                int label_id = Storage.KEEP_SCREEN_ON.item_list[view.getId()];
                Storage.write(Storage.KEEP_SCREEN_ON, view.getId());
                Storage.commit();
                setButtonText(R.id.button_keep_screen_on, label_id);
            }
        };
        ol.open(context, R.string.KEEP_SCREEN_ON, 0, Storage.KEEP_SCREEN_ON.item_list, ofi);
    }


    /**
     * Saves the tap vibration choice (index 0 or 1) as soon as it is picked and updates the button
     * label.
     */
    void openTapVibration(Context context) {
        OriginalList ol = new OriginalList();
        View.OnClickListener ofi = new View.OnClickListener() {
            public void onClick(View view) {
                int label_id = Storage.TAP_VIBRATION.item_list[view.getId()];
                Storage.write(Storage.TAP_VIBRATION, view.getId());
                Storage.commit();
                setButtonText(R.id.button_tap_vibration, label_id);
            }
        };
        ol.open(context, R.string.TAP_VIBRATION, 0, Storage.TAP_VIBRATION.item_list, ofi);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting_root);

        // The table must be filled before restoreButtonText runs, and Storage.init must already
        // have run, or Storage.read throws. is_pro_edition is set after the labels are restored;
        // only the list handlers read it later.
        setting_param_table = new SystemSettingParameter[7];
        setting_param_table[0] = new SystemSettingParameter(R.id.button_keep_screen_on, Storage.KEEP_SCREEN_ON);
        setting_param_table[1] = new SystemSettingParameter(R.id.button_orientation, Storage.ORIENTATION);
        setting_param_table[2] = new SystemSettingParameter(R.id.button_start_count, Storage.START_COUNT);
        setting_param_table[3] = new SystemSettingParameter(R.id.button_start_countdown_sound, Storage.START_COUNTDOWN_SOUND);
        setting_param_table[4] = new SystemSettingParameter(R.id.button_time_signal_sound, Storage.TIME_SIGNAL_SOUND);
        setting_param_table[5] = new SystemSettingParameter(R.id.button_time_signal, Storage.TIME_SIGNAL);
        setting_param_table[6] = new SystemSettingParameter(R.id.button_tap_vibration, Storage.TAP_VIBRATION);
        restoreButtonText();

        is_pro_edition = BillingOperation.getInstance().isPaid();
        // Passes the ad view and the edition flag to AdControl; the lifecycle methods below
        // forward resume, pause and destroy to it.
        adc.start((AdView) findViewById(R.id.ad), is_pro_edition);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        adc.destroy();
    }

    /**
     * An informational message with one OK button; its listener does nothing.
     */
    private void showFreeVersionLimit(Context context) {
        OriginalTextMessage otm = new OriginalTextMessage();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
            }
        };
        otm.open(context, R.string.FREE_FUNCTION_LIMIT, 0, 0, new int[]{
                R.string.OK}, false, true,
                listener, null);
    }
}
