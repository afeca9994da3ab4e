/*
 * Settings screen that shows each stored setting on its button and lets the user change it.
 * setting_param_table, built in onCreate, pairs each button with its Storage entry so
 * restoreButtonText can relabel all nine. List settings open an OriginalList whose click writes
 * the chosen index, commits and relabels the button. Colour settings record caller_id and start
 * the ColorPicker activity, and the chosen colour returns through setColorPicker, registered with
 * ColorPickerCallback on each resume. The three colour buttons show only while the colour pattern
 * is at index 0, and AdControl follows the activity lifecycle.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

public class Customize extends AppCompatActivity implements ColorPickerCallback.Callback {
    /**
     * Links a button id to the Storage entry it shows. A null item_list marks a colour, shown as
     * text colour; otherwise the stored index picks the label from item_list.
     */
    class SystemSettingParameter {
        int button_id;
        Storage.StorageParameter parameter;
        SystemSettingParameter(int button_id, Storage.StorageParameter parameter) {
            this.button_id = button_id;
            this.parameter = parameter;
        }
    }
    /**
     * This table is filled in onCreate before restoreButtonText reads it.
     */
    private SystemSettingParameter setting_param_table[];
    /** 広告表示用のオブジェクト */
    AdControl adc = new AdControl();

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume so the static callback points at this instance when the
        // colour picker reports back.
        ColorPickerCallback.setCallback(this);
        adc.resume();
    }

    /** 色設定ボタンの表示・非表示を切り替える */
    private void switchVisibleColorButtons(boolean visible) {
        int effective_flag = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.space_background_color).setVisibility(effective_flag);
        findViewById(R.id.text_view_background_color).setVisibility(effective_flag);
        findViewById(R.id.button_background_color).setVisibility(effective_flag);
        findViewById(R.id.space_led_positive_color).setVisibility(effective_flag);
        findViewById(R.id.text_view_led_positive_color).setVisibility(effective_flag);
        findViewById(R.id.button_led_positive_color).setVisibility(effective_flag);
        findViewById(R.id.space_led_negative_color).setVisibility(effective_flag);
        findViewById(R.id.text_view_led_negative_color).setVisibility(effective_flag);
        findViewById(R.id.button_led_negative_color).setVisibility(effective_flag);
    }

    /**
     * Captured once in onCreate, and openColorPattern uses it to choose which list to show. That
     * list's click handler asks BillingOperation again.
     */
    private boolean is_pro_edition;
    /**
     * Records which colour the open picker edits: 1 is background, 2 is LED positive and 3 is LED
     * negative. showColorPicker sets it before the picker starts.
     */
    int caller_id;
    /** カラーピッカーで選択された色を保存する */
    @Override
    public void setColorPicker(int color) {
        // Any other caller_id, including the initial 0, stores nothing, but the commit below still
        // runs.
        switch (caller_id) {
            case 1: {
                Storage.write(Storage.BACKGROUND_COLOR, color);
                setButtonTextColor(R.id.button_background_color, color);
                break;
            }
            case 2: {
                Storage.write(Storage.LED_POSITIVE_COLOR, color);
                setButtonTextColor(R.id.button_led_positive_color, color);
                break;
            }
            case 3: {
                Storage.write(Storage.LED_NEGATIVE_COLOR, color);
                setButtonTextColor(R.id.button_led_negative_color, color);
                break;
            }
        }
        Storage.commit();
    }

    /**
     * ボタンを押されたときの処理
     */
    public void onButton(View view) {
        // Dispatches on the pressed button's id; unknown ids do nothing.
        switch(view.getId()) {
            case R.id.button_button_assignment: {
                openButtonAssignmentList(view.getContext());
                break;
            }
            case R.id.button_animation_icon: {
                openAnimationIcon(view.getContext());
                break;
            }
            case R.id.button_animation_icon_color: {
                openAnimationIconColor(view.getContext());
                break;
            }
            case R.id.button_background_color: {
                openBackgroundColor(view.getContext());
                break;
            }
            case R.id.button_led_positive_color: {
                openLedPositiveColor(view.getContext());
                break;
            }
            case R.id.button_led_negative_color: {
                openLedNegativeColor(view.getContext());
                break;
            }
            case R.id.button_led_module: {
                openLedModule(view.getContext());
                break;
            }
            case R.id.button_show_lap_list: {
                openShowLapList(view.getContext());
                break;
            }
            case R.id.button_color_pattern: {
                openColorPattern(view.getContext());
                break;
            }
            default:
                break;
        }
    }

    /**
     * ボタン上の文字列を変更する
     * @param id ボタンID
     * @param text_id 再設定する文字列のリソースID
     */
    void setButtonText(int id, int text_id) {
        Button button = findViewById(id);
        button.setText(getString(text_id));
    }

    void setButtonTextColor(int id, int color) {
        Button button = findViewById(id);
        // Only an exact match with opaque black takes this branch, showing the alternate label in
        // white. A colour such as 0xFE000000 goes to the else branch and is drawn as near-black
        // text.
        if (color == Color.BLACK) {
            button.setText(R.string.COLOR_VIEW_REV);
            button.setTextColor(Color.WHITE);
        }
        else {
            button.setText(R.string.COLOR_VIEW);
            button.setTextColor(color);
        }
    }

    /**
     * 各ボタンの文字列を再設定する
     * 設定画面上の文字表示を、蓄積された設定データに基づいて書き換える
     */
    void restoreButtonText() {
        // For list entries the stored value is an index into item_list. For colour entries it is
        // the colour itself and goes straight to setButtonTextColor.
        for (int i = 0; i < setting_param_table.length; i++) {
            SystemSettingParameter p = setting_param_table[i];
            int current_index = Storage.read(p.parameter);
            if (null != p.parameter.item_list) {
                setButtonText(p.button_id, p.parameter.item_list[current_index]);
            }
            else {
                //  カラー設定の場合は、ボタン上に表示されている文字の色を設定色に変更する
                setButtonTextColor(p.button_id, current_index);
            }
            /** 配色パターンが「自由」の場合は、色設定ボタンを表示する */
            if (p.button_id == R.id.button_color_pattern) {
                // Visibility here follows the stored index alone, with no check of the paid state.
                showColorEditButton(current_index == 0);
            }
        }
    }

    /**
     * ラップタイムリストの表示形式の変更処理
     * ・変更したい表示形式をリストから選択する
     * ・表示を変更する
     */
    void openShowLapList(Context context) {
        OriginalList list = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's id is the chosen index: it is stored and also picks the
                // label, and the button changes only after the commit.
                int text_id = Storage.SHOW_LAP_LIST.item_list[v.getId()];
                Storage.write(Storage.SHOW_LAP_LIST, v.getId());
                Storage.commit();
                setButtonText(R.id.button_show_lap_list, text_id);
            }
        };
        list.open(context, R.string.SHOW_LAP_LIST, 0, Storage.SHOW_LAP_LIST.item_list, listener);
    }

    /**
     * ボタン割り当て変更処理
     * ・割り当てをリストから選択する
     */
    void openButtonAssignmentList(Context context) {
        OriginalList list = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the lap list: the id is written as the new assignment and looks up
                // its label.
                int text_id = Storage.BUTTON_ASSIGNMENT.item_list[v.getId()];
                Storage.write(Storage.BUTTON_ASSIGNMENT, v.getId());
                Storage.commit();
                setButtonText(R.id.button_button_assignment, text_id);
            }
        };
        list.open(context, R.string.BUTTON_ASSIGNMENT, 0, Storage.BUTTON_ASSIGNMENT.item_list, listener);
    }

    /**
     * アニメーションアイコン変更処理
     * ・変更したいアイコンをリストから選択する
     * ・アニメーションアイコンを変更する
     */
    void openAnimationIcon(Context context) {
        OriginalList list = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value and the displayed label both come from the clicked view's id.
                int text_id = Storage.ANIMATION_ICON.item_list[v.getId()];
                Storage.write(Storage.ANIMATION_ICON, v.getId());
                Storage.commit();
                setButtonText(R.id.button_animation_icon, text_id);
            }
        };
        list.open(context, R.string.ANIMATION_ICON, 0, Storage.ANIMATION_ICON.item_list, listener);
    }

    /**
     * アニメーションアイコン色設定処理
     * ・変更したい色をリストから選択する
     * ・アニメーションアイコン色を変更する
     */
    void openAnimationIconColor(Context context) {
        OriginalList list = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id indexes ANIMATION_ICON_COLOR's own list, so that list decides the choices
                // and labels.
                int text_id = Storage.ANIMATION_ICON_COLOR.item_list[v.getId()];
                Storage.write(Storage.ANIMATION_ICON_COLOR, v.getId());
                Storage.commit();
                setButtonText(R.id.button_animation_icon_color, text_id);
            }
        };
        list.open(context, R.string.ANIMATION_ICON_COLOR, 0, Storage.ANIMATION_ICON_COLOR.item_list, listener);
    }

    /**
     * カラーピッカーの呼び出し
     * @param context 呼び出し元のコンテキスト
     * @param param カラーピッカーで設定する色に対応したデータ
     * @param caller_id 呼び出し元のボタンを示すID
     */
    void showColorPicker(Context context, Storage.StorageParameter param, int caller_id) {
        // The id is stored in the field rather than kept as the parameter, so setColorPicker can
        // tell later which setting to write.
        this.caller_id = caller_id;
        // Hands the stored colour to ColorPicker before it starts, so the picker opens on the
        // current value.
        ColorPicker.setColorPicker(Storage.read(param));
        Intent intent = new Intent(context, ColorPicker.class);
        startActivity(intent);
    }

    /**
     * 背景色変更処理
     */
    void openBackgroundColor(Context context) {
        // The numbers 1 here and 2 and 3 below must match the cases in setColorPicker.
        showColorPicker(context, Storage.BACKGROUND_COLOR, 1);
    }

    /**
     * LED点灯イルミネーションポジティブ色変更処理
     */
    void openLedPositiveColor(Context context) {
        showColorPicker(context, Storage.LED_POSITIVE_COLOR, 2);
    }

    /**
     * LED点灯イルミネーションネガティブ色変更処理
     */
    void openLedNegativeColor(Context context) {
        showColorPicker(context, Storage.LED_NEGATIVE_COLOR, 3);
    }

    /**
     * LEDモジュール設定処理
     */
    void openLedModule(Context context) {
        OriginalList list = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected module index is stored and its label shown on the module button.
                int text_id = Storage.LED_MODULE.item_list[v.getId()];
                Storage.write(Storage.LED_MODULE, v.getId());
                Storage.commit();
                setButtonText(R.id.button_led_module, text_id);
            }
        };
        list.open(context, R.string.LED_MODULE, 0, Storage.LED_MODULE.item_list, listener);
    }

    /**
     * 無料版機能制限表示
     */
    private void showFreeVersionLimit(Context context) {
        // Shows the free-edition limit message with a single OK button whose handler takes no
        // action.
        OriginalTextMessage msg = new OriginalTextMessage();
        msg.open(context,
                R.string.FREE_FUNCTION_LIMIT,
                0, 0,
                new int[] {R.string.OK},
                false, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        switch(id) {
                            case R.string.OK: {
                                break;
                            }
                        }
                    }
                },
                null);
    }

    void openColorPattern(Context context) {
        /** 表示する項目を決定する */
        int[] list = null;
        if (! is_pro_edition) {
            // The free list has seven entries, with the paid edit item first at position 0.
            int[] free_version_color_pattern_item_list = new int[] {
                R.string.EDIT_COLOR_PRO,
                R.string.LED_BLUE,
                R.string.LED_ORANGE,
                R.string.LED_YELLOW,
                R.string.LED_RED,
                R.string.LIQUID_CRYSTAL_GRAY,
                R.string.LIQUID_CRYSTAL_GREEN,
            };
            list = free_version_color_pattern_item_list;
        }
        else {
            list = Storage.COLOR_PATTERN.item_list;
        }
        OriginalList config_list = new OriginalList();
        /** リスト表示 */
        config_list.open(context, R.string.COLOR_PATTERN, 0, list,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 needs a paid state, checked live through BillingOperation. An
                        // unpaid user gets the limit message and nothing is stored.
                        if (v.getId() == 0) {
                            if (! BillingOperation.getInstance().isPaid()) {
                                showFreeVersionLimit(v.getContext());
                                return;
                            }
                        }
                        boolean color_edit_button_mode = false;
                        if (v.getId() == 0) {
                            color_edit_button_mode = true;
                        }
                        // Position 0 shows the colour buttons, and any other choice hides them.
                        showColorEditButton(color_edit_button_mode);
                        // The label comes from the full COLOR_PATTERN list at the clicked position
                        // even when the free list was shown, so free-list positions are read as
                        // full-list positions.
                        int text_id = Storage.COLOR_PATTERN.item_list[v.getId()];
                        Storage.write(Storage.COLOR_PATTERN, v.getId());
                        Storage.commit();
                        setButtonText(R.id.button_color_pattern, text_id);
                    }
                });
    }

    /** 色設定ボタンの表示・非表示を切り替える */
    private void showColorEditButton(boolean visible) {
        // Covers the spacer, caption and button of each colour setting; GONE also frees their
        // layout space.
        int effective_flag = (visible) ? View.VISIBLE : View.GONE;
        findViewById(R.id.space_background_color).setVisibility(effective_flag);
        findViewById(R.id.text_view_background_color).setVisibility(effective_flag);
        findViewById(R.id.button_background_color).setVisibility(effective_flag);
        findViewById(R.id.space_led_positive_color).setVisibility(effective_flag);
        findViewById(R.id.text_view_led_positive_color).setVisibility(effective_flag);
        findViewById(R.id.button_led_positive_color).setVisibility(effective_flag);
        findViewById(R.id.space_led_negative_color).setVisibility(effective_flag);
        findViewById(R.id.text_view_led_negative_color).setVisibility(effective_flag);
        findViewById(R.id.button_led_negative_color).setVisibility(effective_flag);
    }

    /**
     *　アプリ起動時
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_root);

        /** ボタン名テーブル */
        setting_param_table = new SystemSettingParameter[9];
        // One row per settings button; restoreButtonText walks the rows in this order.
        setting_param_table[0] = new SystemSettingParameter(R.id.button_button_assignment, Storage.BUTTON_ASSIGNMENT);
        setting_param_table[1] = new SystemSettingParameter(R.id.button_animation_icon, Storage.ANIMATION_ICON);
        setting_param_table[2] = new SystemSettingParameter(R.id.button_animation_icon_color, Storage.ANIMATION_ICON_COLOR);
        setting_param_table[3] = new SystemSettingParameter(R.id.button_background_color, Storage.BACKGROUND_COLOR);
        setting_param_table[4] = new SystemSettingParameter(R.id.button_led_positive_color, Storage.LED_POSITIVE_COLOR);
        setting_param_table[5] = new SystemSettingParameter(R.id.button_led_negative_color, Storage.LED_NEGATIVE_COLOR);
        setting_param_table[6] = new SystemSettingParameter(R.id.button_led_module, Storage.LED_MODULE);
        setting_param_table[7] = new SystemSettingParameter(R.id.button_show_lap_list, Storage.SHOW_LAP_LIST);
        setting_param_table[8] = new SystemSettingParameter(R.id.button_color_pattern, Storage.COLOR_PATTERN);

        /** 蓄積された設定データに基づいて、画面上に表示されたボタンの文字列を書き換える */
        restoreButtonText();
        // Read after the buttons are restored; the same paid state decides how the ad control
        // starts.
        is_pro_edition = BillingOperation.getInstance().isPaid();
        adc.start((AdView)findViewById(R.id.ad), BillingOperation.getInstance().isPaid());
    }

    /**
     * アプリ休止時
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses ads along with the activity; onResume resumes them.
        adc.pause();
    }

    /**
     * アプリ破棄時
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad control when the activity is destroyed.
        adc.destroy();
    }
}
