/*
 * Collects a phone number typed on an on-screen number pad and sends it as soon as it looks
 * complete. The text watcher checks each change, and a value of the right shape starts
 * sendPhoneNumber. That method shows the progress bar, disables the pad, puts a 0 in front of
 * numbers starting with 5 and runs an AccessRequestTask. On success the pad is enabled again,
 * ValidateActivity opens with the number and the expired-user flag, and this screen finishes; on
 * failure the pad is enabled, the progress bar hidden and a toast shown.
 */
package com.pridalor.nativ.ui.activities.signup;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.AccessRequestTask;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.custom_views.NumPadView;

public class GetPhoneActivity extends BaseActivity {

    private EditText phoneEdit;
    /**
     * Read once in onCreate from the is_expired_user extra (false when absent) and only passed on
     * to ValidateActivity.
     */
    private boolean expiredUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_phone);

        expiredUser = getIntent().getBooleanExtra("is_expired_user",false);

        setupPhoneInput();
    }

    private void setupPhoneInput() {

        phoneEdit = findViewById(R.id.phone);
        // TYPE_NULL keeps the soft keyboard closed, so digits reach the field only through the
        // NumPadView bound below.
        phoneEdit.setInputType(InputType.TYPE_NULL);

        NumPadView numPadView = findViewById(R.id.num_pad);

        numPadView.setInputEditText(findViewById(R.id.phone));

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String input = editable.toString();

                // Two shapes are accepted: a leading 0 with at least ten characters, or a leading
                // 5 with at least nine, which is the same number without its 0. Anything shorter
                // waits for more digits.
                if(input.startsWith("0") && input.length() >= 10) {

                    sendPhoneNumber();
                }

                if(input.startsWith("5") && input.length() >= 9) {

                    sendPhoneNumber();
                }
            }
        });
    }

    private void sendPhoneNumber() {

        // Created on the main thread, because the watcher that calls this method runs there, so
        // the posted runnables below touch views on that thread whatever thread the task calls
        // back on.
        final Handler handler = new Handler();

        findViewById(R.id.pb).setVisibility(View.VISIBLE);

        String phone = phoneEdit.getText().toString();

        findViewById(R.id.num_pad).setEnabled(false);

        // Gives both shapes one form, e.g. nine characters starting with 5 become ten starting
        // with 05, for both the server and ValidateActivity.
        if(phone.startsWith("5")) {

            phone = "0"+phone;
        }

        // An effectively final copy, so the anonymous callbacks can capture the number.
        final String phoneFinal = phone;

        AccessRequestTask requestTask = new AccessRequestTask<>(phone, new ResultCallback<Empty>() {

            @Override
            public void onResult(Empty result) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        findViewById(R.id.num_pad).setEnabled(true);

                        ValidateActivity.launch(GetPhoneActivity.this,phoneFinal,expiredUser);

                        finish();
                    }
                });
            }
        }, new ErrorCallback() {

            @Override
            public void onError() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        findViewById(R.id.num_pad).setEnabled(true);
                        findViewById(R.id.pb).setVisibility(View.GONE);
                        Toast.makeText(GetPhoneActivity.this,"בעיה בשליחת הטלפון",Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        requestTask.execute();
    }
}
