/*
 * Collects five yes/no answers and a free-text note for a report. Each question has a yes layout
 * and a no layout that behave as exclusive checkboxes. A tap records the answer in the answers
 * array and recomputes whether the cancel button is enabled. For the first and third questions, a
 * tap also tells the host activity whether both are answered yes. onAttach requires the host to
 * implement FillReportQuestionsListener. saveInputs requires only the second question and stores
 * every unanswered question as false.
 */
package com.pridalor.nativ.ui.fillreport;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.ui.activities.reports.FillReportActivity;
import com.pridalor.nativ.ui.fragment.base.ReportStepFragment;

public class FillReportYesNoFragment extends ReportStepFragment {

    private EditText noteInput;
    /**
     * Holds one slot per question by zero-based index; null means the question has not been
     * answered yet.
     */
    private Boolean[] answers = new Boolean[5];
    private FillReportQuestionsListener answerListener;
    /**
     * Latest answers to the questions at index 0 and 2, which onAnswerChanged numbers 1 and 3.
     */
    private boolean firstAnswer = false, thirdAnswer = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void setupView() {
        super.setupView();

        noteInput = getView().findViewById(R.id.yes_no_note);

        noteInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the note asks the window to show the soft keyboard and resize the layout
                // around it.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        // The last argument is the question's slot in answers, from 0 for question one through 4
        // for question five.
        bindYesNoOptions((CheckBox) getView().findViewById(R.id.ques1_checkbox_yes), getView().findViewById(R.id.ques1_checkbox_yes_layout),
                (CheckBox) getView().findViewById(R.id.ques1_checkbox_no), getView().findViewById(R.id.ques1_checkbox_no_layout), 0);

        bindYesNoOptions((CheckBox) getView().findViewById(R.id.ques2_checkbox_yes), getView().findViewById(R.id.ques2_checkbox_yes_layout),
                (CheckBox) getView().findViewById(R.id.ques2_checkbox_no), getView().findViewById(R.id.ques2_checkbox_no_layout), 1);

        bindYesNoOptions((CheckBox) getView().findViewById(R.id.ques3_checkbox_yes), getView().findViewById(R.id.ques3_checkbox_yes_layout),
                (CheckBox) getView().findViewById(R.id.ques3_checkbox_no), getView().findViewById(R.id.ques3_checkbox_no_layout), 2);

        bindYesNoOptions((CheckBox) getView().findViewById(R.id.ques4_checkbox_yes), getView().findViewById(R.id.ques4_checkbox_yes_layout),
                (CheckBox) getView().findViewById(R.id.ques4_checkbox_no), getView().findViewById(R.id.ques4_checkbox_no_layout), 3);

        bindYesNoOptions((CheckBox) getView().findViewById(R.id.ques5_checkbox_yes), getView().findViewById(R.id.ques5_checkbox_yes_layout),
                (CheckBox) getView().findViewById(R.id.ques5_checkbox_no), getView().findViewById(R.id.ques5_checkbox_no_layout), 4);

        setupEditText( noteInput);

        getView().findViewById(R.id.cancel_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling needs a FillReportActivity host and a report, otherwise the tap does
                // nothing. The note is copied first so the cancelled report includes it.
                if (getActivity() == null || !(getActivity() instanceof FillReportActivity) || report == null)
                    return;

                report.setNote(noteInput.getText().toString());
                ((FillReportActivity)getActivity()).cancelReport();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the listener makes attach throw; otherwise answerListener would stay null
        // and the tap handlers would skip every notification.
        if (activity instanceof FillReportQuestionsListener) {
            answerListener = (FillReportQuestionsListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFillReportQuestionsFragListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, which is why the tap handlers check it for null before calling
        // onAnswerChanged.
        answerListener = null;
    }

    /**
     * Stores the value for answer 1 or 3 and reports true only when both are yes. Example: first
     * yes then third no reports false; a later third yes reports true.
     */
    private void onAnswerChanged(int answerId, boolean value) {
        if (answerId == 1) {
            firstAnswer = value;
        }
        if (answerId == 3) {
            thirdAnswer = value;
        }
        if (firstAnswer && thirdAnswer) {
            answerListener.onRequiredAnswersChanged(true);
        } else {
            answerListener.onRequiredAnswersChanged(false);
        }
    }

    private void updateCancelButton() {
        // Cancel is disabled and dimmed to 0.4 alpha only while the first three questions are all
        // answered yes; any no or unanswered one of them re-enables it.
        if (answers[0] != null && answers[0] &&
                answers[1] != null && answers[1] &&
                answers[2] != null && answers[2]) {
            getView().findViewById(R.id.cancel_report).setAlpha(0.4f);
            getView().findViewById(R.id.cancel_report).setEnabled(false);
        }

        else{
            getView().findViewById(R.id.cancel_report).setAlpha(1f);
            getView().findViewById(R.id.cancel_report).setEnabled(true);
        }
    }


    private void bindYesNoOptions(final CheckBox yesBox, View yesLayout, final CheckBox noBox, View noLayout, final int index) {
        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both boxes keeps yes and no exclusive within this question.
                yesBox.setChecked(true);
                noBox.setChecked(false);
                answers[index] = true;
                updateCancelButton();
                // Only indices 0 and 2 feed the required-answers check.
                if (index == 0 && answerListener != null) {
                    onAnswerChanged(1, true);
                }
                if (index == 2 && answerListener != null) {
                    onAnswerChanged(3, true);
                }
            }
        });

        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesBox.setChecked(false);
                noBox.setChecked(true);
                answers[index] = false;
                updateCancelButton();
                if (index == 0 && answerListener != null) {
                    onAnswerChanged(1, false);
                }
                if (index == 2 && answerListener != null) {
                    onAnswerChanged(3, false);
                }
            }
        });
    }

    @Override
    public boolean saveInputs(boolean isNextButtonClick) {
        // The second question is the only one that must be answered; the toast appears only when
        // the flag is true, but false is returned either way.
        if (answers[1] == null) {
            if (isNextButtonClick) {
                showValidationError();
            }
            return false;
        }

        // Without a report nothing is stored, yet the method still returns true and may move to
        // the next page.
        if (report != null) {
            report.setQuestion1Answer(getAnswer(0));
            report.setQuestion2Answer(getAnswer(1));
            report.setQuestion3Answer(getAnswer(2));
            report.setQuestion4Answer(getAnswer(3));
            report.setQuestion5Answer(getAnswer(4));
            report.setNote(noteInput.getText().toString());
        }

        if (isNextButtonClick) {
            if (getActivity() instanceof FillReportActivity) {
                ((FillReportActivity) getActivity()).goToNextPage();
            }
        }

        return true;
    }

    /**
     * Turns an unanswered slot into false, so the report's answer setters never receive null.
     */
    private Boolean getAnswer(int index) {
        if (answers[index] != null) {
            return answers[index];
        } else {
            return false;
        }
    }

    @Override
    public void showValidationError() {
        Toast toast = Toast.makeText(getView().getContext(), "אנא מלאו את כל הפרטים המסומנים בכוכבית", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean advanceFocus() {
        // Returns true once the note has focus; otherwise it moves focus to the note, the step's
        // only text field, and returns false.
        if (noteInput.hasFocus()) {
            return true;
        }
        noteInput.requestFocus();
        return false;
    }

    @Override
    public void requestInitialFocus() {
        if (noteInput != null){
            noteInput.requestFocus();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_report_yes_no_questions;
    }

    /**
     * The host activity implements this to learn whether the first and third questions are both
     * answered yes.
     */
    public interface FillReportQuestionsListener {
        public void onRequiredAnswersChanged(boolean areChecked);
    }
}
