/*
 * Edits where the reported event happened, in one of two modes picked by a segmented control:
 * inside a city (city plus street, with suggestion adapters) or outside (place plus road).
 * Coordinates come in through setLocation. onCreateView binds the views and wires the text
 * watchers. It then either restores the report's saved address or, if the report has neither a
 * city nor a road/street, fills the fields by reverse-geocoding those coordinates. validate checks
 * the fields of the active mode, marks empty required ones with a red stroke, saves through
 * saveToReport and asks FillReportActivityNew for the next page when told to advance.
 */
package com.pridalor.nativ.ui.fillreport.location;

import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.LocationTracker;
import com.pridalor.nativ.ui.adapters.QuerySuggestionAdapter;
import com.pridalor.nativ.ui.adapters.SuggestionAdapter;
import com.pridalor.nativ.ui.activities.reports.FillReportActivityNew;
import com.pridalor.nativ.ui.fontable_views.FontableAutoCompleteText;
import com.pridalor.nativ.ui.fontable_views.FontableEditText;
import com.pridalor.nativ.ui.fontable_views.FontableRadioButton;
import com.pridalor.nativ.ui.fragment.base.BaseReportFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.math.BigDecimal;

public class FillReportLocationFragment extends BaseReportFragment {

    private FontableAutoCompleteText cityField;
    private FontableAutoCompleteText streetField;
    private FontableAutoCompleteText placeField;
    private FontableEditText  roadField;

    private FontableRadioButton insideCityRadio, outsideCityRadio;
    private SegmentedGroup segmentControl;

    private SuggestionAdapter cityAdapter;
    private SuggestionAdapter placeAdapter;
    private QuerySuggestionAdapter streetAdapter;

    private View insideCityView, outsideCityView;

    private boolean initialized=false;
    private boolean pendingRequest=false;

    /**
     * Zero until setLocation is called; both the geocoding fill and the restore path read them, so
     * setLocation has to come before the view is created.
     */
    private BigDecimal longitude = new BigDecimal(0), latitude = new BigDecimal(0);
    private boolean hasAddress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    /**
     * Nothing is filled when geocoding yields no address; otherwise the locality, or the feature
     * name when locality is null, becomes the city.
     */
    private void autoFillFromLocation(){
        Address address = LocationTracker.getInstance().reverseGeocode(latitude, longitude);
        if(address==null)
            return;

        String city = address.getLocality();
        if(city==null)
            city=address.getFeatureName();

        // Inside mode needs a non-null locality that contains a Hebrew letter. A null locality
        // with a feature name, or a locality without such a letter, falls to outside mode.
        if(address.getLocality()!=null && city!=null && city.matches(".*[\u05D0-\u05EA]+.*")){ //address is inside city - Hebrew
            // The literal text "null" is treated like a missing value, here and for the street
            // parts below.
            if(city != null && !city.equals("null")) {
                cityField.setText(city);
                // The same city also goes into the place field, so switching to outside mode
                // already shows it.
                placeField.setText(city);
            }

            // Thoroughfare and house number are joined with a space, and missing parts are
            // dropped: "Main" and "12" give "Main 12", a number alone gives " 12" with its leading
            // space.
            streetField.setText((address.getThoroughfare()!=null && !address.getThoroughfare().equals("null") ? address.getThoroughfare() : "")+
                            (address.getSubThoroughfare()!=null && !address.getSubThoroughfare().equals("null") ? " " + address.getSubThoroughfare() : ""));

            segmentControl.check(R.id.radio_btn_inside_the_city);
        }
        else if(city!=null){ //outside city
            // Outside mode only fills the road; the place field is left empty here.
            if(address.getThoroughfare()!=null && !address.getThoroughfare().equals("null"))
                roadField.setText(address.getThoroughfare());
            segmentControl.check(R.id.radio_btn_outside_the_city);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        // The soft keyboard pans the window instead of resizing it while this step is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // bindViews attaches the adapters and starts in inside mode. The watchers are attached
        // before any fill, so text set by the fill methods passes through them, enabling the
        // street field and passing the city as the street query.
        bindViews(view);
        setupTextWatchers(view);
        initExtraViews(view);

        // The report is used without a null check, so it must be set before the view is created; a
        // saved city or a saved road/street counts as saved data.
        if((report.getCity() != null && !report.getCity().isEmpty()) || (report.getRoadOrStreet()!=null && !report.getRoadOrStreet().isEmpty())) {
            fillFromSavedData();
        }
        else{
            autoFillFromLocation();
        }



        return view;
    }

    /**
     * Restores the saved mode. The geocoded city goes into the other mode's city-type field, so
     * switching modes still shows a value. In outside mode the place comes from report.getCity(),
     * because saveToReport stores the place there.
     */
    private void fillFromSavedData() {
        // Unlike autoFillFromLocation, the fallback to the feature name also applies when the
        // locality is the literal text "null"; no address leaves city null.
        Address address = LocationTracker.getInstance().reverseGeocode(latitude, longitude);
        String city = null;
        if(address!=null) {
            city = address.getLocality();
            if (city == null || city.equals("null"))
                city = address.getFeatureName();
        }

        if (report.isInCityFlag()) {
            cityField.setText(report.getCity());
            placeField.setText(city);
            streetField.setText(report.getRoadOrStreet());
            segmentControl.check(R.id.radio_btn_inside_the_city);
        } else {
            placeField.setText(report.getCity());
            if(city != null && !city.equals("null"))
                cityField.setText(city);
            roadField.setText(report.getRoadOrStreet());
            segmentControl.check(R.id.radio_btn_outside_the_city);
        }
    }


    private void bindViews(View view) {
        segmentControl = view.findViewById(R.id.segment_control);
        insideCityView = view.findViewById(R.id.address_edit_inside_city_view);
        outsideCityView = view.findViewById(R.id.address_edit_outside_the_city_view);

        cityField = view.findViewById(R.id.edit_text_city);
        streetField = view.findViewById(R.id.edit_text_street);
        placeField = view.findViewById(R.id.edit_text_place);
        roadField = view.findViewById(R.id.edit_text_road);

        insideCityRadio = view.findViewById(R.id.radio_btn_inside_the_city);
        outsideCityRadio = (FontableRadioButton) view.findViewById(R.id.radio_btn_outside_the_city);


        // The adapters must exist before setupTextWatchers runs, because the city watcher clears
        // them.
        setupAdapters(view);

        // Initial setting
        toggleAddressSections(segmentControl.getCheckedRadioButtonId());

        // The toggle above uses whatever the layout has checked, and an id matching neither button
        // changes nothing.
        segmentControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The checked button gets font 1 and the other gets font 0.
                outsideCityRadio.setFont((checkedId==R.id.radio_btn_outside_the_city) ? 1 : 0);
                insideCityRadio.setFont((checkedId==R.id.radio_btn_inside_the_city) ? 1 : 0);

                toggleAddressSections(radioGroup.getCheckedRadioButtonId());
            }
        });
        // The listener is already attached, so this check runs it once and inside mode is the
        // starting state before any restore or geocoding fill switches it.
        segmentControl.check(R.id.radio_btn_inside_the_city);
    }

    private void setupAdapters(View view){
        cityAdapter =new SuggestionAdapter(view.getContext(), R.layout.simple_spinner_item);
        cityField.setAdapter(cityAdapter);

        placeAdapter =new SuggestionAdapter(view.getContext(), R.layout.simple_spinner_item);
        placeField.setAdapter(placeAdapter);

        streetAdapter =new QuerySuggestionAdapter(view.getContext(), R.layout.simple_spinner_item);
        streetField.setAdapter(streetAdapter);
    }

    private void setupTextWatchers(View view){
        cityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the city dims, disables and empties the street field and drops both
                // suggestion lists, and any non-empty city re-enables the street.
                if (editable == null || editable.toString().isEmpty()) {
                    Log.d("TALLL", "edit text is empty");

                    streetField.setAlpha(0.6f);
                    streetField.setEnabled(false);
                    streetField.setText("");


                    streetAdapter.clear();
                    cityAdapter.clear();
                } else {
                    streetField.setAlpha(1.0f);
                    streetField.setEnabled(true);

                }
                // The street adapter receives the city text on every change, empty included.
                if (streetAdapter != null)
                    streetAdapter.setQuery(editable.toString());
            }
        });

        placeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Place suggestions are cleared only when the field empties; place does not gate
                // any other field.
                if (editable == null || editable.toString().isEmpty()) {
                    placeAdapter.clear();
                }
            }
        });
    }

    /**
     * Only the two radio ids switch sections; the -1 that RadioGroup reports with nothing checked
     * leaves both views as they are.
     */
    private void toggleAddressSections(int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn_inside_the_city:
                insideCityView.setVisibility(View.VISIBLE);
                outsideCityView.setVisibility(View.GONE);
                break;
            case R.id.radio_btn_outside_the_city:
                insideCityView.setVisibility(View.GONE);
                outsideCityView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Unlike the other steps, the error toast is shown even when advance is false, and a failed
     * check returns false before saving or paging. The inactive mode's fields are reset to the
     * plain background so red strokes from an earlier attempt do not remain after a switch.
     */
    @Override
    public boolean validate(boolean advance) {
        boolean status = true;

        switch (segmentControl.getCheckedRadioButtonId()) {
            case R.id.radio_btn_inside_the_city:

                placeField.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));
                roadField.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));


                // Inside mode needs both city and street, and only the empty ones get the red
                // stroke: a filled city with an empty street marks just the street.
                if(cityField.getText().toString().isEmpty() ||  streetField.getText().toString().isEmpty()){
                    cityField.setBackground(getView().getResources().getDrawable(cityField.getText().toString().isEmpty() ? R.drawable.white_rect_red_error_stroke : R.drawable.rect_white_50_alpha));
                    streetField.setBackground(getView().getResources().getDrawable(streetField.getText().toString().isEmpty() ? R.drawable.white_rect_red_error_stroke : R.drawable.rect_white_50_alpha));
                    status = false;
                    showValidationError();

                    return status;
                }
                else{
                    cityField.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));
                    streetField.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));

                    saveToReport();
                }

                break;
            case R.id.radio_btn_outside_the_city:
                cityField.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));
                streetField.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));


                // Outside mode needs only the road; the place is optional.
                if(roadField.getText().toString().isEmpty()) {
                    roadField.setBackground(getView().getResources().getDrawable(roadField.getText().toString().isEmpty() ? R.drawable.white_rect_red_error_stroke : R.drawable.rect_white_50_alpha));
                    showValidationError();
                    status=false;
                    return status;
                }
                else{
                    placeField.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));
                    roadField.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));

                    saveToReport();

                }

                break;
        }

        Log.d("TALLLL", "FillReportAddressFragment call");
        if (advance && getActivity() instanceof FillReportActivityNew) {
            ((FillReportActivityNew) getActivity()).nextPage();
        }


        return status;
    }

    public void showValidationError(){
        Toast.makeText(getView().getContext(), "מלא/י פרטי מיקום" , Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns this so the call can be chained onto construction; the values are kept as given.
     */
    public FillReportLocationFragment setLocation(BigDecimal latitude, BigDecimal longitude){
        this.latitude=latitude;
        this.longitude=longitude;

        return this;

    }

    /**
     * Outside mode stores the place in the report's city field, and only when the place is
     * non-empty; otherwise the previous city stays. For example, a saved inside city "A" with an
     * empty place keeps city "A" while inCity becomes false. Inside mode also clears the address
     * details, and outside mode leaves them untouched.
     */
    @Override
    public void saveToReport() {
        switch (segmentControl.getCheckedRadioButtonId()) {
            case R.id.radio_btn_inside_the_city:
                report.setInCity(true);
                report.setCity(cityField.getText().toString());
                report.setRoadOrStreet(streetField.getText().toString());
                report.setAddressDetails("");
                break;
            case R.id.radio_btn_outside_the_city:
                report.setInCity(false);
                if (!TextUtils.isEmpty(placeField.getText()))
                    report.setCity(placeField.getText().toString());
                report.setRoadOrStreet(roadField.getText().toString());
                break;
        }
    }

    /**
     * Only logs; nothing in the view is refreshed here.
     */
    @Override
    public void updateUi() {
        Log.d("wow", "updatingUi() - Location");
    }


    private void initExtraViews(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_report_location_new;
    }
}
