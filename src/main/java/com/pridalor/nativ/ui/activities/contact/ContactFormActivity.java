/*
 * Screen with one text field whose content is sent as general feedback. onCreate inflates the
 * layout, keeps the field in inputField and then wires the listeners. The save button either marks
 * an empty field and shows a toast, or calls submit, which shows a spinner and runs a
 * GeneralFeedbackRequest. Both request callbacks reach the views only through a Handler made on
 * the UI thread: success closes the screen, failure hides the spinner and shows a toast.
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
import com.pridalor.nativ.framework.network.GeneralFeedbackRequest;

public class ContactFormActivity extends Activity {

     EditText inputField;

     @Override
     public void onCreate(Bundle savedInstanceState) {

         // Keeps the display on while this window is visible.
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

         super.onCreate(savedInstanceState);

         setContentView(R.layout.activity_contact_form);


         // setupListeners dereferences inputField, so this lookup must come after setContentView
         // and before that call.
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
                 // The background tracks whether the field holds text: half-transparent white
                 // while empty, solid white once anything is typed, which also replaces the
                 // red-stroke drawable left by a failed save.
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
                 // Empty text never reaches the network: the field gets a red stroke and a centred
                 // toast, and only non-empty text goes on to submit.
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
         // Created here on the UI thread, so anything posted through it runs on that thread;
         // neither request callback touches a view directly.
         final Handler mainThreadHandler = new Handler();

         GeneralFeedbackRequest request = new GeneralFeedbackRequest(inputField.getText().toString(), new ResultCallback<Empty>() {
             @Override
             public void onResult(Empty result) {
                 mainThreadHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         findViewById(R.id.pb).setVisibility(View.GONE);
                         // On success the spinner is hidden and the screen closes, dropping the
                         // typed text.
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
                         // On failure the screen stays open with the text intact, so pressing save
                         // again resends the same content.
                         Toast.makeText(ContactFormActivity.this, "בעיה בשליחת הדיווח", Toast.LENGTH_SHORT).show();
                     }
                 });

             }
         });
         request.execute();
     }

     /**
      * Shows a short toast centred on screen instead of at the default bottom position.
      */
     public void showFieldsRequired() {
         Toast toast = Toast.makeText(this, "אנא מלאו את כל הפרטים", Toast.LENGTH_SHORT);
         toast.setGravity(Gravity.CENTER, 0, 0);
         toast.show();
     }


}
