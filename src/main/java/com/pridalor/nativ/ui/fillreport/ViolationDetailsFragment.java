/*
 * Collects violation types, details and notes for a report. setupViolationPicker turns the types
 * from AppSettings into a name list and makes the type label open a MultiselectListDialog. The
 * dialog's callback replaces the selected ids, and refreshViolationLabel redraws the label by
 * looking each id up again. validate requires at least one selected id, writes the ids as a
 * comma-separated string together with the two text fields into the report, and pages
 * FillReportActivity forward when asked to advance.
 */
package com.pridalor.nativ.ui.fillreport;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.ViolationType;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.reports.FillReportActivity;
import com.pridalor.nativ.ui.dialogs.MultiselectListDialog;
import com.pridalor.nativ.ui.fragment.base.ReportStepFragment;

import java.util.ArrayList;
import java.util.List;

public class ViolationDetailsFragment extends ReportStepFragment {

    private TextView violationTypeView;
    private EditText violationDetailsField, notesField;

    /**
     * Replaced as a whole by the dialog's result list rather than edited in place; it starts empty
     * on every picker setup.
     */
    private ArrayList<Integer> selectedViolationIds;
    /**
     * Names in the order getViolationTypes() returns them; this is the list the dialog displays.
     */
    private ArrayList<String> violationNames;

    public ViolationDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        violationTypeView = getView().findViewById(R.id.violation_type);
        violationDetailsField = getView().findViewById(R.id.violation_details);
        notesField = (EditText) getView().findViewById(R.id.notes);

        notesField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking notes switches the host window to show the soft keyboard and resize the
                // layout around it.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        setupViolationPicker();

        setupInputField(violationDetailsField);
        setupInputField(notesField);

        // Details and notes are restored from the report, but the chosen violation types are not
        // read back, so the picker starts with nothing selected.
        if (report != null && report.getViolationDetails() != null && !report.getViolationDetails().isEmpty()) {
            violationDetailsField.setText(report.getViolationDetails());
        }
        if (report != null && report.getNotes() != null && !report.getNotes().isEmpty()) {
            notesField.setText(report.getNotes());
        }
    }

    private void setupViolationPicker() {
        List<ViolationType> violationTypes = AppSettings.getInstance().getViolationTypes();
        // The list is cleared rather than appended to, so a repeated setup does not add every name
        // twice.
        if (violationNames != null)
            violationNames.clear();
        else
            violationNames = new ArrayList<>();

        for (int i = 0; i < violationTypes.size(); i++)
            violationNames.add(violationTypes.get(i).getTypeName());

        selectedViolationIds = new ArrayList<>();

        violationTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is passed in, and the list handed to onResult becomes the
                // new selection before the label is redrawn.
                MultiselectListDialog dialog = new MultiselectListDialog(getView().getContext(), violationNames, selectedViolationIds, new ResultCallback<ArrayList<Integer>>() {
                    @Override
                    public void onResult(ArrayList<Integer> results) {
                        selectedViolationIds = results;
                        refreshViolationLabel();
                    }
                });
                dialog.show();
            }
        });

        // Run once here so the label shows the required-field hint before anything is picked.
        refreshViolationLabel();
    }

    /**
     * With nothing selected, the label shows the hint on a semi-transparent background. Otherwise
     * the names of the selected ids are joined with ", " in selection order on white, so two ids
     * give "first, second".
     */
    private void refreshViolationLabel() {
        String label = "";
        if (selectedViolationIds.isEmpty()) {
            label = "סוג עבירה*";
            violationTypeView.setBackgroundColor(getResources().getColor(R.color.white_50_alpha));
        } else {
            violationTypeView.setBackgroundColor(getResources().getColor(R.color.white));
            for (int i = 0; i < selectedViolationIds.size(); i++) {
                label += findViolationName(selectedViolationIds.get(i)) + (i == selectedViolationIds.size() - 1 ? "" : ", ");
            }
        }

        Log.d("violation_check", label);
        violationTypeView.setText(label);
    }

    /**
     * Matches by parsing each type's string id as an int, so a non-numeric id throws
     * NumberFormatException; returns null when no type has the id.
     */
    private String findViolationName(int violationId) {
        List<ViolationType> violationTypes = AppSettings.getInstance().getViolationTypes();

        for (ViolationType violationType : violationTypes) {
            if (Integer.parseInt(violationType.getTypeId()) == violationId) {
                return violationType.getTypeName();
            }
        }

        return null;
    }

    /**
     * Fails only when no violation type is chosen; details and notes are optional and are saved as
     * typed, empty included.
     */
    @Override
    public boolean validate(boolean advance) {
        boolean status = false;
        if (selectedViolationIds != null && !selectedViolationIds.isEmpty()) {
            //violation field - set selected ids in report
            if (selectedViolationIds != null) {
                String selectedIds = "";
                // Ids 3 and 7 are stored as "3,7": the separator is skipped after the last id,
                // and, unlike the label, there are no spaces.
                for(int i = 0; i < selectedViolationIds.size(); i++)
                    selectedIds += selectedViolationIds.get(i) + (i == selectedViolationIds.size() - 1 ? "" : ",");
                report.setViolationTypes(selectedIds);
            }
            else report.setViolationTypes("");

            //optional: details
            report.setViolationDetails(violationDetailsField.getText().toString());

            report.setNotes(notesField.getText().toString());

            if (advance && getActivity() instanceof FillReportActivity) {
                ((FillReportActivity)getActivity()).goToNextPage();
            }

            status = true;
        }

        // A check with advance false fails without a toast.
        if (!status && advance) {
            showValidationError();
        }

        return status;
    }

    @Override
    public void showValidationError() {
        Toast toast = Toast.makeText(getView().getContext(), "אנא מלאו את כל הפרטים המסומנים בכוכבית", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Details leads to notes, and notes returns true as the last field; any other focus returns
     * false.
     */
    @Override
    public boolean moveFocusNext() {
        if (violationDetailsField.hasFocus()) {
            notesField.requestFocus();
            return false;
        }
        else if (notesField.hasFocus()) {
            return true;
        }

        return false;
    }

    @Override
    public void requestInitialFocus() {
        if (violationDetailsField != null) {
            violationDetailsField.requestFocus();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_report_details;
    }
}
