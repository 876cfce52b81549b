/*
 * Collects the car part of a report: a free-text car number plus model, color and brand spinners.
 * Each spinner adapter is wrapped in HeaderSpinnerAdapter, and the code treats position 0 as a
 * hint entry and maps position p to list index p-1. onViewReady binds the views, builds each
 * spinner with its listener and refills the car number from the report. validate then reads the
 * spinners and fields back into the report and, when asked to advance, moves FillReportActivity to
 * the next page. Color and brand treat the position equal to their list size as a custom choice
 * that reveals a free-text field, and moveFocusNext steps through whichever text fields are
 * visible.
 */
package com.pridalor.nativ.ui.fillreport;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.ui.activities.reports.FillReportActivity;
import com.pridalor.nativ.ui.adapters.HeaderSpinnerAdapter;
import com.pridalor.nativ.ui.fragment.base.ReportStepFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class CarDetailsFragment extends ReportStepFragment {

    private Spinner modelSpinner, colorSpinner, brandSpinner;
    private EditText carNumberField;
    private EditText otherColorField, otherBrandField;
    /**
     * Copies of the string-array resources behind each spinner; validate uses the color and brand
     * lists both to look up the chosen text and, through their size, to find the custom-value
     * position.
     */
    private ArrayList<String> modelList, colorList, brandList;

    public CarDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        carNumberField = getView().findViewById(R.id.car_number);
        modelSpinner = getView().findViewById(R.id.car_model);
        colorSpinner = (Spinner) getView().findViewById(R.id.car_color);
        brandSpinner = (Spinner) getView().findViewById(R.id.car_brand);

        otherColorField = getView().findViewById(R.id.other_car_color);
        otherBrandField = (EditText) getView().findViewById(R.id.other_car_brand);

        // The car number and both custom-value fields get the same input setup from the base
        // class.
        setupInputField(carNumberField);
        setupInputField(otherColorField);
        setupInputField(otherBrandField);

        // The color and brand listeners show or hide otherColorField and otherBrandField, so those
        // fields have to be bound before the spinners are set up.
        setupModelSpinner();
        setupColorSpinner();
        setupBrandSpinner();

        // Only the car number is restored from the report; the spinner choices are not set back
        // here.
        if (report != null && report.getCarNum() != null && !report.getCarNum().isEmpty()) {
            carNumberField.setText(report.getCarNum());
        }
    }

    /**
     * Writes to the report and returns true only when the car number is filled, a model and a
     * color are chosen, and, if the color sits at the custom position, its text field is filled;
     * brand is not required. On failure nothing is written, and the error toast appears only when
     * advance is true.
     */
    @Override
    public boolean validate(boolean advance) {
        boolean status = false;

        if (carNumberField.getText().toString().isEmpty() ||
            modelSpinner.getSelectedItemPosition() == 0 ||
            (colorSpinner.getSelectedItemPosition() == colorList.size() && otherColorField.getText().toString().isEmpty()) ||
            colorSpinner.getSelectedItemPosition() == 0)
            status = false;
        else status = true;

        // With five colors, position 3 stores colorList.get(2) and position 5 stores the text of
        // otherColorField. Brand follows the same mapping, and brand position 0 stores an empty
        // string, as does a custom brand left blank.
        if (status) {
            // The model is stored as its zero-based list index in text, not as its name: spinner
            // position 4 gives "3".
            if (modelSpinner.getSelectedItemPosition() != 0)
                report.setCarModel(String.valueOf(modelSpinner.getSelectedItemPosition() - 1));
            else
                report.setCarModel("");

            //check if chose to add custom color
            if (colorSpinner.getSelectedItemPosition() != 0) {
                //check if added custom color
                if (colorSpinner.getSelectedItemPosition() != colorList.size())
                    report.setCarColor(colorList.get(colorSpinner.getSelectedItemPosition() - 1));
                else
                    report.setCarColor(otherColorField.getText().toString());
            } else
                report.setCarColor("");

            //check if chose to add custom brand
            if (brandSpinner.getSelectedItemPosition() != 0) {
                //check if added custom brand
                if (brandSpinner.getSelectedItemPosition() != brandList.size())
                    report.setCarBrand(brandList.get(brandSpinner.getSelectedItemPosition() - 1));
                else
                    report.setCarBrand(otherBrandField.getText().toString());
            } else
                report.setCarBrand("");

            // The car number is written last, after all spinner values, and only on the success
            // path.
            report.setCarNum(carNumberField.getText().toString());

            // Under any other host activity the values are still saved and true is returned, but
            // no page change happens.
            if (advance && getActivity() instanceof FillReportActivity) {
                ((FillReportActivity) getActivity()).goToNextPage();
            }

            return true;
        } else {
            if (advance) {
                showValidationError();
            }
        }


        return false;
    }

    /**
     * Returns false after moving focus to a later visible text field, true when the focused field
     * has no visible field after it, and false when none of the three text fields has focus; the
     * spinners are not part of this chain. For example, with only the brand field shown, focus
     * goes from the car number straight to otherBrandField.
     */
    @Override
    public boolean moveFocusNext() {
        if (carNumberField.hasFocus()) {
            if (otherColorField.getVisibility() == View.VISIBLE) {
                otherColorField.requestFocus();
                return false;
            }
            else if (otherBrandField.getVisibility() == View.VISIBLE) {
                otherBrandField.requestFocus();
                return false;
            }

            return true;
        }
        else if (otherColorField.hasFocus()) {
            if (otherBrandField.getVisibility() == View.VISIBLE) {
                otherBrandField.requestFocus();
                return false;
            }

            return true;
        }
        else if (otherBrandField.hasFocus()) {
            return true;
        }

        return false;
    }

    /**
     * Models only get the hint styling; unlike color and brand there is no custom-value position
     * here.
     */
    private void setupModelSpinner() {
        //models array list
        String[] items = getResources().getStringArray(R.array.car_type);
        modelList = new ArrayList<String>(Arrays.asList(items));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getView().getContext(), R.array.car_type, R.layout.item_single_item_spinner);
        modelSpinner.setAdapter(new HeaderSpinnerAdapter(adapter, R.layout.item_hint_type, getView().getContext()));
        // Any real choice turns the background white, while a return to position 0 leaves it as it
        // is.
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If anything was selected, the background goes white and selected value is shown
                if (position != 0)
                    modelSpinner.setBackgroundColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void setupColorSpinner() {
        //colors array list
        String[] items = getResources().getStringArray(R.array.car_color);
        colorList = new ArrayList<String>(Arrays.asList(items));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getView().getContext(), R.array.car_color, R.layout.item_single_item_spinner);
        colorSpinner.setAdapter(new HeaderSpinnerAdapter(adapter, R.layout.item_hint_color, getView().getContext()));
        // Position equal to colorList.size() reveals and focuses otherColorField, and any other
        // real position hides it. Position 0 leaves its visibility unchanged, so the field stays
        // as it was last set.
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If anything was selected, the background goes white and selected value is shown
                if (position != 0)
                    colorSpinner.setBackgroundColor(getResources().getColor(R.color.white));

                // hint for custom value input & activating its field
                if (position == colorList.size()) {
                    otherColorField.setVisibility(View.VISIBLE);
                    otherColorField.requestFocus();
                }
                else if (position != 0){
                    otherColorField.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void setupBrandSpinner() {
        //brands array list
        String[] items = getResources().getStringArray(R.array.car_brand);
        brandList = new ArrayList<String>(Arrays.asList(items));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getView().getContext(), R.array.car_brand, R.layout.item_single_item_spinner);
        brandSpinner.setAdapter(new HeaderSpinnerAdapter(adapter, R.layout.item_hint_brand, getView().getContext()));
        // Same rules as the color listener, applied to brandList and otherBrandField.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If anything was selected, the background goes white and selected value is shown
                if (position != 0)
                    brandSpinner.setBackgroundColor(getResources().getColor(R.color.white));

                // hint for custom value input & activating its field
                if (position == brandList.size()) {
                    otherBrandField.setVisibility(View.VISIBLE);
                    otherBrandField.requestFocus();
                } else if (position != 0){
                    otherBrandField.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    @Override
    public void showValidationError() {
        // Shown from validate only when advance is true, centered on screen.
        Toast toast = Toast.makeText(getView().getContext(), "אנא מלאו את כל הפרטים המסומנים בכוכבית", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void requestInitialFocus() {
        // The null check covers a call made before onViewReady has bound the field.
        if (carNumberField != null) {
            carNumberField.requestFocus();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_report_car_details;
    }
}
