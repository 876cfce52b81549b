/*
 * Runs a multiple-choice quiz: questions are fetched once in onCreate and shown one at a time in a
 * QuizFragment that is swapped into a container. The fragment reports each selection back through
 * onAnswerSelected, which sets the answered and answeredCorrectly flags that the Next button reads
 * to choose a correct, wrong or not-chosen dialog. goToNextQuestion advances currentIndex; after
 * the last question it sets the quiz status to "2" locally and on the server and stores the user's
 * email, name and idn as overrides. It then fetches settings, and the minimum-version entry among
 * them decides between opening MainActivity and a blocking dialog that ends the screen.
 */
package com.pridalor.nativ.ui.activities.quiz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.QuizQuestionsArray;
import com.pridalor.nativ.clientsdk.model.SettingsArray;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.QuizRequest;
import com.pridalor.nativ.framework.network.SettingsRequest;
import com.pridalor.nativ.framework.network.UserUpdateTask;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.BlockedDialog;
import com.pridalor.nativ.ui.dialogs.QuizCorrectWithTextDialog;
import com.pridalor.nativ.ui.dialogs.QuizDidntChooseYetDialog;
import com.pridalor.nativ.ui.dialogs.QuizWrongDialog;
import com.pridalor.nativ.ui.fragment.QuizFragment;
import com.pixplicity.easyprefs.library.Prefs;

public class QuizQuestionActivity extends BaseActivity implements QuizFragment.OnAnswerSelectedListener{
    /**
     * Null until the quiz request succeeds; the code that indexes it relies on that load having
     * finished first.
     */
    public QuizQuestionsArray questions;
    /**
     * Zero-based position of the question on screen; only goToNextQuestion moves it, and it stays
     * below questions.size().
     */
    private int currentIndex = 0;
    private TextView counterView;
    /**
     * Holds the result of the latest selection only; it is set by onAnswerSelected.
     */
    private boolean answeredCorrectly = false;
    /**
     * The fragment last shown, kept so that a wrong answer can clear its selection.
     */
    private QuizFragment currentFragment;
    /**
     * Set by onAnswerSelected and reset to false each time goToNextQuestion runs.
     */
    private boolean answered = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_question);
        initViews();
    }

    private void initViews() {
        final TextView nextButton = findViewById(R.id.quiz_act_next);
        // Created on the UI thread during onCreate, so runnables posted to it from the request
        // callbacks touch views and fields on that thread whatever thread the callback arrives on.
        final Handler handler = new Handler();


        // get the questions
        final QuizRequest quizRequest = new QuizRequest(new ResultCallback<QuizQuestionsArray>() {
            @Override
            public void onResult(final QuizQuestionsArray q) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The questions are stored before the first one is shown, because
                        // showQuestion and updateCounter both read this field.
                        questions = q;
                        showQuestion(currentIndex);
                        updateCounter();
                    }
                });


            }


        }, new ErrorCallback() {
            @Override
            public void onError() {
                // The failure is shown and the user goes back to the welcome screen to start again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QuizQuestionActivity.this, "בעיה בשרת", Toast.LENGTH_LONG).show();
                        launchActivity(QuizQuestionActivity.this, QuizWelcomeActivity.class);
                        finish();
                    }
                });
            }
        });
        // Started once per onCreate; until a question is shown and answered, the Next button can
        // only bring up the not-chosen dialog.
        quizRequest.execute();


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if question was answered
                if (answered) {
                    // if question answered - check answered correctly
                    if (answeredCorrectly) {
                        // if answered correctly - check if has good answer text
                        if (!questions.get(currentIndex).getGoodAnswerText().equals("")) {
                            // if has good answer text - show dialog with text
                            new QuizCorrectWithTextDialog(QuizQuestionActivity.this, questions.get(currentIndex).getGoodAnswerText(), new ErrorCallback() {
                                @Override
                                public void onError() {
                                    // go to the next question
                                    goToNextQuestion(handler);
                                }
                            }).show();

                        // if question has no good answer text
                        } else {
                            // go to the next question
                            goToNextQuestion(handler);
                        }

                    // if question not answered correctly - show wrong dialog
                    } else {
                        // The index does not move on a wrong answer: the dialog's callback clears
                        // the fragment's selection so the same question is tried again.
                        new QuizWrongDialog(QuizQuestionActivity.this, new ErrorCallback() {
                            @Override
                            public void onError() {
                                // try again
                                currentFragment.clearAnswerSelection();
                            }
                        }).show();
                    }
                // if question was not answered - show dialog
                } else {
                    // No callback is passed, so this dialog triggers nothing in this activity.
                    new QuizDidntChooseYetDialog(QuizQuestionActivity.this, null).show();
                }
            }
        });
    }

    /**
     * Moves past the current question or, after the last one, finishes the quiz; the handler
     * passed in is the UI-thread handler from initViews, used to bring the update task's results
     * back to that thread. Example with 3 questions: at index 1, 1+1 < 3 so the index becomes 2;
     * at index 2, 3 < 3 fails and the finishing branch runs.
     */
    public void goToNextQuestion(final Handler handler) {
        // reset answered state
        answered = false;

        // check if there is a next question
        if (currentIndex + 1 < questions.size()) {
            // show next question
            currentIndex++;
            showQuestion(currentIndex);
            updateCounter();
        } else {

            // check if has user data
            if (AppSettings.getInstance().getUser() == null) {
                return;
            }

            // update user quiz status
            AppSettings.getInstance().setQuizStatus("2");
            // The user's fields are read once into finals, so the success callback stores the same
            // values that were sent.
            final String email = AppSettings.getInstance().getUser().getEmail();
            final String name = AppSettings.getInstance().getUser().getName();
            final String idn = AppSettings.getInstance().getUser().getIdn();


            new UserUpdateTask(email, name, idn, "2", new ResultCallback<User>() {
                @Override
                public void onResult(User r) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On success the sent values are kept as overrides, and the settings
                            // fetch decides where the user goes next.
                            AppSettings.getInstance().setEmailOverride(email);
                            AppSettings.getInstance().setNameOverride(name);
                            AppSettings.getInstance().setIdnOverride(idn);

                            applySettings();

                        }
                    });
                }
            }, new ErrorCallback() {
                @Override
                public void onError() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure only a toast appears and this screen stays open.
                            Toast.makeText(QuizQuestionActivity.this, "בעיה בשרת", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }).execute();
        }
    }

    private void updateCounter() {
        counterView = findViewById(R.id.quiz_act_counter);
        // The int sum is computed before string concatenation starts, so index 2 of 5 questions
        // shows "3/5".
        counterView.setText(currentIndex + 1 + "/" + questions.size());
    }

    private void showQuestion(int i) {
        // With an empty list no fragment is shown and the progress bar stays visible, since only
        // showFragment hides it.
        if (questions.size() > 0) {
            currentFragment = new QuizFragment().setQuestion(questions.get(i));
            showFragment(currentFragment);
        }
    }

    private void showFragment(Fragment frag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.quiz_act_container, frag);
        // Allows the commit even after the activity's state was saved, which can happen when a
        // request returns late; such a swap is not kept if the state is later restored.
        transaction.commitAllowingStateLoss();

        // The first call hides the loading indicator; later calls leave it hidden.
        findViewById(R.id.quiz_act_pb).setVisibility(View.GONE);
    }

    /**
     * Starts the target with a plain explicit intent; the caller decides whether to finish itself.
     */
    public static void launchActivity(Activity from,Class <?> to) {
        Intent i = new Intent(from, to);
        from.startActivity(i);
    }

    @Override
    public void onAnswerSelected(int selected) {
        // Called by the fragment on each selection, so the last choice overwrites earlier ones;
        // the index it passes is compared by value with getGoodAnswerNum.
        answered = true;
        // check if the correct answer selected
        if (selected == questions.get(currentIndex).getGoodAnswerNum()) {
            answeredCorrectly = true;
        } else {
            answeredCorrectly = false;
        }
    }

    /**
     * Fetches server settings, copies the known keys into Prefs and lets the and_min entry choose
     * the next screen; it is called from a runnable on the UI thread, so this new handler also
     * posts there.
     */
    private void applySettings() {
        final Handler handler = new Handler();

        SettingsRequest request  =  new SettingsRequest(new ResultCallback<SettingsArray>() {
            @Override
            public void onResult(SettingsArray value) {
                // Each entry is checked against the known keys and unknown keys are skipped; if no
                // and_min entry arrives, neither openMainActivity nor showExitDialog runs.
                for(int i=0;i<value.size();i++){
                    Log.d("NNNNAAAHMAN MEUMAN","0"+value.get(i).getKey());
                    Log.d("NNNNAAAHMAN MEUMAN","0"+value.get(i).getValue());
                    if (value.get(i).getKey().equals("violation_types")) {
                        Prefs.remove("settings_violation_types");
                        Prefs.putString("settings_violation_types",value.get(i).getValue());
                    } else if (value.get(i).getKey().equals("disqualification_reasons")) {
                        Prefs.remove("settings_disqualification_reasons");
                        Prefs.putString("settings_disqualification_reasons",value.get(i).getValue());
                    }
                    else if(value.get(i).getKey().equals("voice_activation_term")){
                        Prefs.putString("voice_act_term",value.get(i).getValue());
                    }
                    else if(value.get(i).getKey().equals("voice_activation_thershold")){
                        Prefs.putString("voice_act_thd",value.get(i).getValue());
                    }
                    else if(value.get(i).getKey().equals("and_min")){
                        String min_version = value.get(i).getValue();
                        // Stays at Double.MAX_VALUE when the value cannot be parsed, which makes
                        // the comparison below fail and shows the exit dialog.
                        double min_version_double = Double.MAX_VALUE;
                        try {
                            min_version_double = Double.parseDouble(min_version);
                        }catch (NumberFormatException e){
                        }
                        String version = "15";
                        // Keeps only digits and dots before parsing: "15" stays "15" and parses to
                        // 15.0, so an and_min of "12" opens MainActivity while "16" shows the exit
                        // dialog.
                        String our_version = version.replaceAll("[^\\d.]", "");
                        double our_version_double = Double.parseDouble(our_version);
                        if(min_version_double <= our_version_double){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    openMainActivity();
                                }
                            });

                        }
                        else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showExitDialog();
                                }
                            });

                        }

                    }
                }

            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed settings fetch ends in the same blocking dialog as a version
                        // below the minimum.
                        showExitDialog();
                    }
                });

            }
        });
        request.execute();
    }

    private void openMainActivity () {
        // This screen finishes before MainActivity starts, so it is not left in the back stack.
        finish();
        MainActivity.launchActivity(this, MainActivity.class);
    }

    private void showExitDialog () {

        BlockedDialog blockedDialog = new BlockedDialog(this);
        // Dismissing the blocked dialog, by any means, closes this activity.
        blockedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                QuizQuestionActivity.this.finish();
            }
        });
        blockedDialog.show();
    }

}
