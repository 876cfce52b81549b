/*
 * Base for one form step. It holds the shared ReportDraft and makes each text field's keyboard
 * action run the step's focus check and then validate(true). With nothing overridden, a step
 * reports itself complete and its focus as already on the last field, so the action key validates
 * at once.
 */
package com.pridalor.nativ.ui.fragment.base;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.ui.fragment.BaseFragment;

/**
 * One step of the four-page report form. The ReportDraft from setReport stays null until that
 * call. Steps implement either validate/moveFocusNext or saveInputs/advanceFocus; the defaults
 * here hand one name on to the other.
 */
public abstract class ReportStepFragment extends BaseFragment {

    protected ReportDraft report;

    public ReportStepFragment() {

    }

    /**
     * Returns this so the call can be chained right after construction. The caller's draft object
     * is kept as it is and shared, not copied.
     */
    public ReportStepFragment setReport(ReportDraft report) {
        this.report = report;
        return this;
    }

    /**
     * The view exists from here on, so the step is told that its view is ready.
     */
    @Override
    public void setupView() {
        super.setupView();
        onViewReady();
    }

    /**
     * Called when the step's view is ready and again each time its page is shown. Moves the focus
     * to the step's first field when it has one.
     */
    public void onViewReady() {
        requestInitialFocus();
    }

    /**
     * Empty by default; a step with fields overrides it to pick its first one.
     */
    public void requestInitialFocus() {
    }

    /**
     * Copies the inputs into the report. True when the step is complete; with moveToNext the step
     * also moves the host on.
     */
    public boolean validate(boolean moveToNext) {
        return saveInputs(moveToNext);
    }

    public boolean saveInputs(boolean moveToNext) {
        return true;
    }

    /**
     * Empty by default, so a step that shows no error needs no override.
     */
    public void showValidationError() {
    }

    /**
     * True when the focus is on the step's last field, so the step may be validated; otherwise the
     * focus moves on to the next field.
     */
    public boolean validateNoteFocus() {
        return moveFocusNext();
    }

    public boolean moveFocusNext() {
        return advanceFocus();
    }

    public boolean advanceFocus() {
        return true;
    }

    /**
     * The keyboard's action key on this field works like the host's next button.
     */
    protected void setupEditText(EditText editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Example: on a middle field validateNoteFocus moves the focus and returns false,
                // so nothing is validated. On the last field it returns true and validate(true)
                // runs.
                if (validateNoteFocus()) {
                    validate(true);
                }
                // Returning true consumes the action every time, so the keyboard's own next-field
                // move never runs.
                return true;
            }
        });
    }

    protected void setupInputField(EditText editText) {
        setupEditText(editText);
    }
}
