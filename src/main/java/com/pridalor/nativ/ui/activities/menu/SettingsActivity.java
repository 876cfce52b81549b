/*
 * Builds a settings screen whose controls both show and write through to the AppSettings
 * singleton. Each switch and the spinner is given its stored value first and only then gets a
 * listener, and every later change is written to AppSettings at once; there is no separate save
 * step. The four auto-capture labels work as one single-choice group: onClick clears the highlight
 * on all four and then selectAutoCaptureOption highlights the tapped one and stores its timer
 * value. The profile entry opens SignUpActivity with the action "edit".
 */
package com.pridalor.nativ.ui.activities.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.signup.SignUpActivity;

/**
 * Registers itself as the click listener for the auto-capture labels, so its onClick sees every
 * tap on them.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The switch is checked before its listener is attached, so this first setChecked does not
        // call the listener and does not write the same value back to AppSettings.
        SwitchButton shouldSendSoundSwitch = findViewById(R.id.should_send_sound);
        if (AppSettings.getInstance() != null && shouldSendSoundSwitch != null) {
            shouldSendSoundSwitch.setChecked(AppSettings.getInstance().getShouldRecordSound());
        }
        // Each toggle is stored as soon as it happens.
        shouldSendSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setShouldRecordSound(isChecked);
            }
        });

        SwitchButton enablePushSwitch = findViewById(R.id.setting_enable_push);
        if (AppSettings.getInstance() != null && enablePushSwitch != null) {
            enablePushSwitch.setChecked(AppSettings.getInstance().isPushEnabled());
        }
        enablePushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setPushEnabled(isChecked);
            }
        });

        SwitchButton enableCancelMuteSwitch = findViewById(R.id.setting_enable_cancel_mute);
        if (AppSettings.getInstance() != null && enableCancelMuteSwitch != null) {
            enableCancelMuteSwitch.setChecked(AppSettings.getInstance().isCancelMuteSoundOn());
        }
        enableCancelMuteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setCancelMuteSoundOn(isChecked);
            }
        });

        SwitchButton enableBluetoothSwitch = findViewById(R.id.setting_enable_bluetooth);
        if (AppSettings.getInstance() != null && enableBluetoothSwitch != null) {
            enableBluetoothSwitch.setChecked(AppSettings.getInstance().isRemoteBluetoothOn());
        }
        enableBluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setRemoteBluetoothOn(isChecked);
            }
        });


        Spinner spinner = findViewById(R.id.main_ui_modes_spinner);
        // The spinner position is used directly as the UI mode value, so the order of entries in
        // R.array.ui_modes decides what is stored: picking the third entry stores 2.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ui_modes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The stored mode must be a valid index into the ui_modes array, because it is passed to
        // the spinner as a position.
        spinner.setSelection(AppSettings.getInstance().getUiMode());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long l) {
                AppSettings.getInstance().setUiMode(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SignUpActivity receives the "edit" action on its intent; how that action is
                // handled is decided by that activity.
                Intent intent = new Intent(SettingsActivity.this, SignUpActivity.class);
                intent.setAction("edit");
                startActivity(intent);
            }
        });

        // These four labels stand for the timer values 0, 5, 10 and 30 and are styled as a group
        // in which one option is selected.
        TextView autoCaptureOffLabel = findViewById(R.id.setting_act_auto_captue_off);
        TextView autoCapture5Label = findViewById(R.id.setting_act_auto_captue_5);
        TextView autoCapture10Label = findViewById(R.id.setting_act_auto_captue_10);
        TextView autoCapture30Label = findViewById(R.id.setting_act_auto_captue_30);

        // Only the first label is null-checked; the other three are registered in the same block.
        if (autoCaptureOffLabel != null) {
            autoCaptureOffLabel.setOnClickListener(this);
            autoCapture5Label.setOnClickListener(this);
            autoCapture10Label.setOnClickListener(this);
            autoCapture30Label.setOnClickListener(this);
        }

        // performClick goes through onClick, so the matching label is highlighted and the same
        // timer value is written back to AppSettings. A stored value other than 0, 5, 10 or 30
        // matches no case, so no label is highlighted and nothing is written.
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
     * Every auto-capture tap, real or from performClick, first resets all four labels and then
     * marks the tapped one, so only one label looks selected at a time.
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
     * Gives the chosen label the filled black look with white text and maps its id to a timer
     * value: the label with id setting_act_auto_captue_10 stores 10.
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
     * Looks the labels up by id on each call instead of keeping them in fields, and gives all four
     * the outlined, black-text look that means "not selected".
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

}
