/*
 * Screen with one text field whose content is sent as an improvement suggestion. onCreate inflates
 * the layout, stores the field and wires the listeners; a save with empty text marks the field and
 * shows a toast, otherwise submit shows a spinner and runs an ImprovementFeedbackRequest. Its
 * callbacks post their view work through a Handler made on the UI thread, closing the screen on
 * success and hiding the spinner with a toast on error.
 */
package com.pridalor.nativ.ui.activities.contact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.ImprovementFeedbackRequest;

public class ImprovementFormActivity extends Activity {
     EditText inputField;

     @Override
     public void onCreate(Bundle savedInstanceState) {
         // Keeps the display on while this window is visible.
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_improvement_form);
         // Must be found after setContentView and before setupListeners, which adds a watcher to
         // it straight away.
         inputField = findViewById(R.id.edit_text);
         setupListeners();
     }

    private void setupListeners() {
        inputField.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Half-transparent white while the field is empty, solid white once it has text;
                // typing also clears the red stroke set by a rejected save.
                if (editable.toString().isEmpty()) {
                    inputField.setBackgroundColor(getResources().getColor(R.color.white_50_alpha));
                } else {
                    inputField.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-empty text is submitted; empty text gets a red-stroke background and a
                // centred toast instead.
                if (inputField == null || inputField.getText().toString().isEmpty()) {
                    inputField.setBackgroundResource(R.drawable.white_rect_red_stroke);
                    showFieldsRequired();
                } else {
                    submit();
                }
            }
        });
    }

    private void submit() {
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        // Built on the UI thread, so the success and error runnables posted to it run there and
        // may change views.
        final Handler mainThreadHandler = new Handler();

        ImprovementFeedbackRequest request = new ImprovementFeedbackRequest(inputField.getText().toString(), new ResultCallback<Empty>() {
            @Override
            public void onResult(Empty result) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.pb).setVisibility(View.GONE);
                        // Success hides the spinner and closes the screen.
                        finish();
                    }
                });

            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.pb).setVisibility(View.GONE);
                        // Failure keeps the screen and the typed text, so the user can press save
                        // again.
                        Toast.makeText(ImprovementFormActivity.this, "בעיה בשליחת הדיווח", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        request.execute();
    }

    /**
     * Toast is centred with zero offsets rather than shown at its default position.
     */
    public void showFieldsRequired() {
        Toast toast = Toast.makeText(this, "אנא מלאו את כל הפרטים", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
