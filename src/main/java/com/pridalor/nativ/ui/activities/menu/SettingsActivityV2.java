/*
 * Builds a second settings screen that reads each option from the AppSettings singleton and writes
 * changes back to it. bindViews must run first, because it fills every view field that the rest of
 * onCreate uses. Four switches and the profile entry behave as in the first screen. The record
 * display rows act as a three-way choice. Each row's checkbox cannot be tapped, so a tap on the
 * row layout clears all three boxes, checks its own and stores a UI mode value. Bluetooth is
 * turned on through BlueToothActivity and onActivityResult, and turned off directly from the row
 * click. The auto-capture labels use the same clear-then-select click flow as the first screen.
 */
package com.pridalor.nativ.ui.activities.menu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.signup.SignUpActivity;
import com.pridalor.nativ.ui.activities.utils.BlueToothActivity;
import com.pridalor.nativ.ui.fontable_views.FontableTextView;

/**
 * Acts as the click listener for the four auto-capture labels.
 */
public class SettingsActivityV2 extends BaseActivity implements View.OnClickListener {

    /**
     * Each record display option has a row layout, a text view and a checkbox; the row layout is
     * what receives taps.
     */
    private LinearLayout recordDisplayOption1Layout;
    private FontableTextView recordDisplayOption1Text;
    private CheckBox recordDisplayOption1Checkbox;

    private LinearLayout recordDisplayOption2Layout;
    private FontableTextView recordDisplayOption2Text;
    private CheckBox recordDisplayOption2Checkbox;

    private LinearLayout recordDisplayOption3Layout;
    private FontableTextView recordDisplayOption3Text;
    private CheckBox recordDisplayOption3Checkbox;

    /**
     * Switches filled in by bindViews; the Bluetooth one has no change listener, and its state is
     * set only from code in this class.
     */
    private SwitchButton shouldSendSoundSwitch;
    private SwitchButton enablePushSwitch;
    private SwitchButton enableCancelMuteSwitch;
    private SwitchButton enableBluetoothSwitch;
    private SwitchButton enableAutoFocusSwitch;

    private FontableTextView autoCaptureOffLabel;
    private FontableTextView autoCapture5Label;
    private FontableTextView autoCapture10Label;
    private FontableTextView autoCapture30Label;

    private FontableTextView profileText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_v2);

        // Every view field stays null until this call, so it has to come before any of the setup
        // below.
        bindViews();

        // Setting the checked state before adding the listener keeps the first setChecked from
        // writing the value back to AppSettings.
        if (AppSettings.getInstance() != null && shouldSendSoundSwitch != null) {
            shouldSendSoundSwitch.setChecked(AppSettings.getInstance().getShouldRecordSound());
        }
        shouldSendSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setShouldRecordSound(isChecked);
            }
        });

        if (AppSettings.getInstance() != null && enablePushSwitch != null) {
            enablePushSwitch.setChecked(AppSettings.getInstance().isPushEnabled());
        }
        enablePushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setPushEnabled(isChecked);
            }
        });

        if (AppSettings.getInstance() != null && enableCancelMuteSwitch != null) {
            enableCancelMuteSwitch.setChecked(AppSettings.getInstance().isCancelMuteSoundOn());
        }
        enableCancelMuteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setCancelMuteSoundOn(isChecked);
            }
        });

        // The Bluetooth switch only shows state; taps are handled by the surrounding
        // bluetooth_layout row instead.
        if (AppSettings.getInstance() != null && enableBluetoothSwitch != null) {
            enableBluetoothSwitch.setChecked(AppSettings.getInstance().isRemoteBluetoothOn());
        }
        findViewById(R.id.bluetooth_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Bluetooth is off, BlueToothActivity is started with request code 1234 and
                // the switch is updated later in onActivityResult. When it is on, the tap turns it
                // off right away, both on the switch and in AppSettings.
                if (!AppSettings.getInstance().isRemoteBluetoothOn()) {
                    startActivityForResult(new Intent(SettingsActivityV2.this, BlueToothActivity.class), 1234);
                } else {
                    enableBluetoothSwitch.setChecked(false);
                    AppSettings.getInstance().setRemoteBluetoothOn(false);
                }
            }
        });

        if (AppSettings.getInstance() != null && enableAutoFocusSwitch != null) {
            enableAutoFocusSwitch.setChecked(AppSettings.getInstance().isAutoFocusEnabled());
        }
        enableAutoFocusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setAutoFocusEnabled(isChecked);
            }
        });

        // With the checkboxes not clickable, taps go to the row layouts, whose handlers keep
        // exactly one box checked.
        recordDisplayOption1Checkbox.setClickable(false);
        recordDisplayOption2Checkbox.setClickable(false);
        recordDisplayOption3Checkbox.setClickable(false);

        // All three boxes are cleared first, so the switch below leaves exactly one checked.
        uncheckRecordDisplayOptions();

        // The row order on screen does not match the stored values: option 1 stores 0, option 2
        // stores 2 and option 3 stores 1. A stored mode of 1 therefore checks option 3.
        switch (AppSettings.getInstance().getUiMode()) {
            case 0:
                recordDisplayOption1Checkbox.setChecked(true);
                break;
            case 1:
                recordDisplayOption3Checkbox.setChecked(true);
                break;
            case 2:
                recordDisplayOption2Checkbox.setChecked(true);
                break;
            // Any other stored value shows option 1 as checked, but 0 is not written back, so
            // AppSettings keeps the old value until a row is tapped.
            default:
                recordDisplayOption1Checkbox.setChecked(true);
                break;
        }

        recordDisplayOption1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected returns early and leaves both the boxes
                // and the stored mode unchanged.
                if (recordDisplayOption1Checkbox.isChecked()) {
                    return;
                }
                uncheckRecordDisplayOptions();
                recordDisplayOption1Checkbox.setChecked(true);
                AppSettings.getInstance().setUiMode(0);
            }
        });

        recordDisplayOption2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordDisplayOption2Checkbox.isChecked()) {
                    return;
                }
                uncheckRecordDisplayOptions();
                recordDisplayOption2Checkbox.setChecked(true);
                // Option 2 stores mode 2, matching case 2 of the switch above.
                AppSettings.getInstance().setUiMode(2);
            }
        });

        recordDisplayOption3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordDisplayOption3Checkbox.isChecked()) {
                    return;
                }
                uncheckRecordDisplayOptions();
                recordDisplayOption3Checkbox.setChecked(true);
                // Option 3 stores mode 1, matching case 1 of the switch above.
                AppSettings.getInstance().setUiMode(1);
            }
        });

        profileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SignUpActivity gets the "edit" action on its intent, as in the first settings
                // screen.
                Intent intent = new Intent(SettingsActivityV2.this, SignUpActivity.class);
                intent.setAction("edit");
                startActivity(intent);
            }
        });

        // These locals have the same names as the fields and hide them for the rest of onCreate;
        // they are looked up by the same ids.
        TextView autoCaptureOffLabel = findViewById(R.id.setting_act_auto_captue_off);
        TextView autoCapture5Label = findViewById(R.id.setting_act_auto_captue_5);
        TextView autoCapture10Label = findViewById(R.id.setting_act_auto_captue_10);
        TextView autoCapture30Label = findViewById(R.id.setting_act_auto_captue_30);

        // All four labels get this activity as their click listener, but only the first is
        // null-checked.
        if (autoCaptureOffLabel != null) {
            autoCaptureOffLabel.setOnClickListener(this);
            autoCapture5Label.setOnClickListener(this);
            autoCapture10Label.setOnClickListener(this);
            autoCapture30Label.setOnClickListener(this);
        }

        // performClick goes through onClick, so the matching label is highlighted and the timer is
        // written back with the value it already has. A value outside 0, 5, 10 and 30 highlights
        // no label.
        int timer = AppSettings.getInstance().getAutoCaptureTimer();
        switch (timer) {
            case 0:
                autoCaptureOffLabel.performClick();
                break;
            case 5:
                autoCapture5Label.performClick();
                break;
            case 10:
                autoCapture10Label.performClick();
                break;
            case 30:
                autoCapture30Label.performClick();
                break;
        }
    }

    /**
     * Only clears the check marks; it does not touch AppSettings, so callers must store the new
     * mode themselves.
     */
    private void uncheckRecordDisplayOptions() {
        recordDisplayOption1Checkbox.setChecked(false);
        recordDisplayOption2Checkbox.setChecked(false);
        recordDisplayOption3Checkbox.setChecked(false);
    }

    /**
     * Looks up every view used by this activity in activity_settings_v2 and keeps it in a field.
     */
    private void bindViews() {
        recordDisplayOption1Layout = findViewById(R.id.record_display_option_1_layout);
        recordDisplayOption1Text = findViewById(R.id.record_display_option_1_text);
        recordDisplayOption1Checkbox = findViewById(R.id.record_display_option_1_checkbox);
        recordDisplayOption2Layout = findViewById(R.id.record_display_option_2_layout);
        recordDisplayOption2Text = findViewById(R.id.record_display_option_2_text);
        recordDisplayOption2Checkbox = findViewById(R.id.record_display_option_2_checkbox);
        recordDisplayOption3Layout = findViewById(R.id.record_display_option_3_layout);
        recordDisplayOption3Text = findViewById(R.id.record_display_option_3_text);
        recordDisplayOption3Checkbox = findViewById(R.id.record_display_option_3_checkbox);

        shouldSendSoundSwitch = findViewById(R.id.should_send_sound);
        enablePushSwitch = findViewById(R.id.setting_enable_push);
        enableCancelMuteSwitch = findViewById(R.id.setting_enable_cancel_mute);
        enableBluetoothSwitch = findViewById(R.id.setting_enable_bluetooth);
        enableAutoFocusSwitch = findViewById(R.id.setting_enable_autoFocus);

        autoCaptureOffLabel = findViewById(R.id.setting_act_auto_captue_off);
        autoCapture5Label = findViewById(R.id.setting_act_auto_captue_5);
        autoCapture10Label = findViewById(R.id.setting_act_auto_captue_10);
        autoCapture30Label = findViewById(R.id.setting_act_auto_captue_30);

        profileText = findViewById(R.id.profile);
    }

    /**
     * Each auto-capture tap clears all four labels and then marks the tapped one, so the labels
     * never show two selections.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_act_auto_captue_off:
            case R.id.setting_act_auto_captue_5:
            case R.id.setting_act_auto_captue_10:
            case R.id.setting_act_auto_captue_30:
                resetAutoCaptureStyles();
                selectAutoCaptureOption((TextView) view);
                break;
        }
    }

    /**
     * Marks the label as selected with a filled background and white text, then stores 0, 5, 10 or
     * 30 according to the label's id.
     */
    private void selectAutoCaptureOption(TextView view) {
        view.setBackgroundResource(R.drawable.rect_black_stroke_black);
        view.setTextColor(getResources().getColor(R.color.white));

        switch (view.getId()) {
            case R.id.setting_act_auto_captue_off:
                AppSettings.getInstance().setAutoCaptureTimer(0);
                break;
            case R.id.setting_act_auto_captue_5:
                AppSettings.getInstance().setAutoCaptureTimer(5);
                break;
            case R.id.setting_act_auto_captue_10:
                AppSettings.getInstance().setAutoCaptureTimer(10);
                break;
            case R.id.setting_act_auto_captue_30:
                AppSettings.getInstance().setAutoCaptureTimer(30);
                break;
        }
    }

    /**
     * Gives all four labels the outlined, black-text look again, looking them up by id rather than
     * using the fields.
     */
    private void resetAutoCaptureStyles() {
        TextView autoCaptureOffLabel = findViewById(R.id.setting_act_auto_captue_off);
        TextView autoCapture5Label = findViewById(R.id.setting_act_auto_captue_5);
        TextView autoCapture10Label = findViewById(R.id.setting_act_auto_captue_10);
        TextView autoCapture30Label = findViewById(R.id.setting_act_auto_captue_30);

        autoCaptureOffLabel.setBackgroundResource(R.drawable.rect_trans_stroke_black);
        autoCaptureOffLabel.setTextColor(getResources().getColor(R.color.black));
        autoCapture5Label.setBackgroundResource(R.drawable.rect_trans_stroke_black);
        autoCapture5Label.setTextColor(getResources().getColor(R.color.black));
        autoCapture10Label.setBackgroundResource(R.drawable.rect_trans_stroke_black);
        autoCapture10Label.setTextColor(getResources().getColor(R.color.black));
        autoCapture30Label.setBackgroundResource(R.drawable.rect_trans_stroke_black);
        autoCapture30Label.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 is the request code used when BlueToothActivity is started from the bluetooth row.
        if (requestCode == 1234) {
            // Only the switch changes here; this method does not call setRemoteBluetoothOn, so the
            // stored setting is left to whatever BlueToothActivity did. Any result other than
            // RESULT_OK, including a cancelled activity, shows the switch as off.
            if (resultCode == RESULT_OK) {
                Log.d("wowBT", "bt enabled!");
                enableBluetoothSwitch.setChecked(true);
            } else {
                enableBluetoothSwitch.setChecked(false);
                Log.d("wowBT", "bt disabled!");
            }
        }
    }
}
