/*
 * Collects name, email and ID number, saves them to the server, then sends the user on. A click
 * checks the ID with IdValidator and shows the terms dialog and the first-time video when needed,
 * then runs the sign-up step. That step validates the fields, sends a UserUpdateTask, keeps the
 * values in AppSettings and fetches server settings. The reply is stored in Prefs, and its and_min
 * entry chooses between navigateToNextScreen and the blocked dialog. When the intent action is
 * "edit", the same flow updates the user and ends by closing the screen.
 */
package com.pridalor.nativ.ui.activities.signup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.SettingsArray;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.common.logging.IdValidator;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.GetMeTask;
import com.pridalor.nativ.framework.network.SettingsRequest;
import com.pridalor.nativ.framework.network.UserUpdateTask;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.quiz.QuizWelcomeActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.BlockedDialog;
import com.pridalor.nativ.ui.dialogs.InvalidIdDialog;
import com.pridalor.nativ.ui.dialogs.TosDialog;
import com.pridalor.nativ.ui.dialogs.WatchVideoDialog;
import com.pridalor.nativ.ui.dialogs.WrongEmailDialog;

public class SignUpActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText idnEdit;
    private FirebaseAnalytics analytics;
    /**
     * Set only when the launching intent's action is "edit". It relabels the button, and it makes
     * navigateToNextScreen show a toast and finish.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        analytics = FirebaseAnalytics.getInstance(this);
        if(getIntent().getAction()!=null && getIntent().getAction().equals("edit")){
            editMode = true;
            Button btn = findViewById(R.id.signUpBtn);
            btn.setText("עדכן");
        }

        setupSignUpButton();

        nameEdit = findViewById(R.id.fullNameEdit);
        emailEdit = findViewById(R.id.emailEdit);
        idnEdit = findViewById(R.id.idnEdit);

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A faded background while empty and solid white once anything is typed; the email
                // and ID watchers do the same. Editing a field also replaces the red-stroke
                // drawable that validateInputs sets.
                if (s.toString().isEmpty()) {

                    nameEdit.setBackgroundColor(getResources().getColor(R.color.white_50_alpha));
                }
                else {

                    nameEdit.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });


        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().isEmpty()) {

                    emailEdit.setBackgroundColor(getResources().getColor(R.color.white_50_alpha));
                }
                else {

                    emailEdit.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });

        idnEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().isEmpty()) {

                    idnEdit.setBackgroundColor(getResources().getColor(R.color.white_50_alpha));
                }
                else {

                    idnEdit.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });

        // Fills the fields from the stored user. An ID already on file is locked and masked, yet
        // its text is still what the click check, validateInputs and the update task read.
        if(AppSettings.getInstance().getUser()!=null){

            if(AppSettings.getInstance().getUser().getName()!=null){
                nameEdit.setText(AppSettings.getInstance().getUser().getName());
            }
            if(AppSettings.getInstance().getUser().getEmail()!=null){
                emailEdit.setText(AppSettings.getInstance().getUser().getEmail());
            }
            if(AppSettings.getInstance().getUser().getIdn()!=null){
                idnEdit.setEnabled(false);
                idnEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                idnEdit.setText(AppSettings.getInstance().getUser().getIdn());
            }

        }

    }

    private void setupSignUpButton() {

        // ErrorCallback serves here only as a callback with no arguments: calling onError runs the
        // sign-up step, not an error path.
        final ErrorCallback signUpCallback = new ErrorCallback() {

            @Override
            public void onError() {

                final Handler handler = new Handler();

                // The progress bar shows before validation and is hidden again in the else branch
                // when any field fails.
                SignUpActivity.this.findViewById(R.id.pb).setVisibility(View.VISIBLE);

                final String email = emailEdit.getText().toString();
                final String name = nameEdit.getText().toString();
                final String idn = idnEdit.getText().toString();

                if (validateInputs()) {


                    UserUpdateTask updateTask = new UserUpdateTask(
                            email,
                            name,
                            idn,
                            "",
                            new ResultCallback<User>() {

                                @Override
                                public void onResult(User result) {

                                    // On success the typed values are kept as overrides in
                                    // AppSettings before settings load, and the progress bar stays
                                    // up from here on.
                                    AppSettings.getInstance().setEmailOverride(email);
                                    AppSettings.getInstance().setNameOverride(name);
                                    AppSettings.getInstance().setIdnOverride(idn);


                                    // Posted so that loadSettings, and the Handler it creates, run
                                    // on the main thread whatever thread the callback runs on.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            loadSettings();

                                        }
                                    });
                                }
                            },
                            new ErrorCallback() {

                                @Override
                                public void onError() {

                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            SignUpActivity.this.findViewById(R.id.pb).setVisibility(View.GONE);

                                            Toast.makeText(SignUpActivity.this, "בעיה בהרשמה", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });

                    updateTask.execute();
                }
                else {

                    SignUpActivity.this.findViewById(R.id.pb).setVisibility(View.GONE);
                }
            }
        };

        Button signUpButton = findViewById(R.id.signUpBtn);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // IdValidator checks the ID first. On failure InvalidIdDialog shows and nothing
                // else runs, not even the terms dialog.
                if(IdValidator.isValid(idnEdit.getText().toString())){

                    // Order on first approval: store the approval in Prefs, show the video if this
                    // is the first time, log sign_up, then sign up. If the terms were already
                    // approved, the step runs at once and no sign_up event is logged.
                    if(!isTosApproved()){

                        TosDialog tosDialog = new TosDialog(SignUpActivity.this, new ErrorCallback() {
                            @Override
                            public void onError() {
                                markTosApproved();
                                showVideoIfFirstTime(new ErrorCallback() {
                                    @Override
                                    public void onError() {
                                        analytics.logEvent("sign_up", null);
                                        signUpCallback.onError();
                                    }
                                });
                            }
                        });

                        tosDialog.show();

                    }else{
                        signUpCallback.onError();
                    }
                }else{

                    new InvalidIdDialog(SignUpActivity.this).show();
                }

            }
        });
    }

    private void showVideoIfFirstTime(ErrorCallback signUpCallback){

        // The first-time flag is cleared before the dialog shows, so each later call goes straight
        // to the callback. On the first call WatchVideoDialog gets the callback to run.
        if(AppSettings.getInstance().isFirstTime()){
            AppSettings.getInstance().setFirstTime(false);
            new WatchVideoDialog(SignUpActivity.this,signUpCallback).show();
        }else{
            signUpCallback.onError();
        }
    }

    private void markTosApproved() {

        // Stored through Prefs, so approval lasts across restarts; isTosApproved reads the same
        // key.
        Prefs.putBoolean("is_tos_approved", true);
    }

    private boolean isTosApproved() {

        return Prefs.getBoolean("is_tos_approved", false);
    }

    private boolean validateInputs() {

        String email = emailEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String idn = idnEdit.getText().toString();

        boolean result = true;

        // Email must be non-empty and match Patterns.EMAIL_ADDRESS. Every check runs even after an
        // earlier one fails, so each bad field gets the red-stroke background at once.
        if (email.isEmpty() == false && Patterns.EMAIL_ADDRESS.matcher(email).matches() == true
                ) {

            // email valid
        }
        else {

            emailEdit.setBackgroundResource(R.drawable.white_rect_red_stroke);

            result = false;
        }

        if (name.isEmpty()) {

            nameEdit.setBackgroundResource(R.drawable.white_rect_red_stroke);
            result=false;
        }

        // The ID must be exactly nine digits: eight digits, or nine characters with a letter, both
        // fail. Failure here also opens WrongEmailDialog, even though IdValidator already accepted
        // the same text.
        if (idn.isEmpty() || idn.length() != 9 || idn.matches("[0-9]+") == false) {
            idnEdit.setBackgroundResource(R.drawable.white_rect_red_stroke);
            new WrongEmailDialog(this).show();
            result=false;
        }

        return result;
    }

    private void loadSettings() {

        // Made on the main thread, since loadSettings is called only from a posted runnable, so
        // the navigation and dialog posts below run there.
        final Handler handler = new Handler();

        SettingsRequest settingsRequest = new SettingsRequest(new ResultCallback<SettingsArray>() {

            @Override
            public void onResult(SettingsArray result) {

                // Each known key is copied into Prefs under its own pref name; unknown keys are
                // only logged.
                for (int i = 0; i < result.size(); i++) {

                    Log.d("NNNNAAAHMAN MEUMAN", "0"+result.get(i).getKey());
                    Log.d("NNNNAAAHMAN MEUMAN", "0"+result.get(i).getValue());

                    if (result.get(i).getKey().equals("violation_types")) {

                        // The two list settings remove the key before storing it. The voice
                        // settings only store.
                        Prefs.remove("settings_violation_types");
                        Prefs.putString("settings_violation_types", result.get(i).getValue());
                    }
                    else if (result.get(i).getKey().equals("disqualification_reasons")) {

                        Prefs.remove("settings_disqualification_reasons");
                        Prefs.putString("settings_disqualification_reasons", result.get(i).getValue());
                    }
                    else if(result.get(i).getKey().equals("voice_activation_term")){
                        Prefs.putString("voice_act_term",result.get(i).getValue());
                    }
                    else if(result.get(i).getKey().equals("voice_activation_thershold")){
                        Prefs.putString("voice_act_thd",result.get(i).getValue());
                    }
                    else if(result.get(i).getKey().equals("and_min")){
                        // Starts at Double.MAX_VALUE, so a value that fails to parse also fails
                        // the comparison below and blocks.
                        double minVersion = Double.MAX_VALUE;
                        try{
                            minVersion = Double.parseDouble(result.get(i).getValue());
                        }catch(NumberFormatException nfe){

                        }
                        // Stripping everything but digits and dots leaves "15". An and_min of 14
                        // or 15 therefore navigates, and 16 shows the blocked dialog.
                        final String buildNumber = "15".replaceAll("[^\\d.]", "");
                        // Navigation is decided only in this branch; a reply without an and_min
                        // entry stores the other settings and neither navigates nor blocks.
                        if(minVersion<=Double.parseDouble(buildNumber)){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    navigateToNextScreen();
                                }
                            });
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showBlockedDialog();
                                }
                            });
                        }
                    }
                }
            }
        }, new ErrorCallback() {

            @Override
            public void onError() {

                // A failed settings request also blocks, and the screen finishes once that dialog
                // is dismissed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        showBlockedDialog();
                    }
                });
            }
        });

        settingsRequest.execute();
    }

    /**
     * Outside edit mode GetMeTask fetches the user. Quiz status 2 is stored as "2" and opens
     * MainActivity; any other status is stored as its string and opens QuizWelcomeActivity. The
     * first error callback also opens MainActivity. View.post runs each step on the main thread,
     * and finish follows each start.
     */
    private void navigateToNextScreen() {
        //if not edit mode
        if(!editMode){


            GetMeTask getMeTask = new GetMeTask(new ResultCallback<User>() {

                @Override
                public void onResult(User result) {


                    if (result.getQuizStatus() == 2) {

                        AppSettings.getInstance().setQuizStatus("2");
                        SignUpActivity.this.findViewById(R.id.signUpBtn).post(new Runnable() {

                            @Override
                            public void run() {

                                MainActivity.startActivityNoAnimation(SignUpActivity.this, MainActivity.class);
                                finish();
                            }
                        });
                    }
                    else {
                        AppSettings.getInstance().setQuizStatus(String.valueOf(result.getQuizStatus()));

                        SignUpActivity.this.findViewById(R.id.signUpBtn).post(new Runnable() {

                            @Override
                            public void run() {

                                QuizWelcomeActivity.launchActivity(SignUpActivity.this,QuizWelcomeActivity.class);
                                finish();
                            }
                        });
                    }
                }
            }, new ErrorCallback() {

                @Override
                public void onError() {

                    SignUpActivity.this.findViewById(R.id.signUpBtn).post(new Runnable() {

                        @Override
                        public void run() {

                            MainActivity.startActivityNoAnimation(SignUpActivity.this, MainActivity.class);
                            finish();
                        }
                    });
                }
            }, new ErrorCallback() {

                @Override
                public void onError() {

                    SignUpActivity.this.findViewById(R.id.signUpBtn).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });

            getMeTask.execute();

        }else{
            Toast.makeText(this,"The info has been updated", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showBlockedDialog() {


        // Any dismissal of the dialog finishes this activity.
        BlockedDialog dialog = new BlockedDialog(this);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                finish();
            }
        });
        dialog.show();
    }
}
