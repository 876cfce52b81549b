/*
 * Collects the location step of a report: city, road or street, cross road, and whether the place
 * is inside a city. During setupView it reverse-geocodes the coordinates passed to setLocation to
 * prefill city and street, and a city already stored on the report then replaces the geocoded one.
 * Two clickable layouts act as exclusive checkboxes that set the report's in-city flag and swap
 * the hints of all three inputs. saveInputs requires a non-empty city before it copies every field
 * into the shared report.
 */
package com.pridalor.nativ.ui.fillreport;

import android.location.Address;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.LocationTracker;
import com.pridalor.nativ.ui.activities.reports.FillReportActivity;
import com.pridalor.nativ.ui.fragment.base.ReportStepFragment;

import java.math.BigDecimal;

public class FillReportLocationFragment extends ReportStepFragment {

    /**
     * Both coordinates start at zero and change only through setLocation, so setLocation has to
     * run before setupView for the reverse geocode to use a real position.
     */
    private BigDecimal longitude = new BigDecimal(0);
    private BigDecimal latitude = new BigDecimal(0);
    private EditText cityInput, streetInput, crossStreetInput;

    public FillReportLocationFragment setLocation(BigDecimal latitude, BigDecimal longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void setupView() {
        super.setupView();

        cityInput = getView().findViewById(R.id.city);
        streetInput = (EditText) getView().findViewById(R.id.road_or_street);
        crossStreetInput = (EditText) getView().findViewById(R.id.junction_or_road);

        setupEditText(cityInput);
        setupEditText(streetInput);
        setupEditText(crossStreetInput);

        setupCityToggle();

        // Runs before the report's own city is applied below, so a city saved on the report takes
        // precedence over the geocoded one.
        updateAddress();

        if (report != null && report.getCity() != null && !report.getCity().isEmpty()) {
            cityInput.setText(report.getCity());
        }
    }

    private void updateAddress() {
        // A null address leaves the inputs untouched, and the city falls back to the feature name
        // when the address has no locality.
        Address address = LocationTracker.getInstance().reverseGeocode(latitude, longitude);
        if (address != null) {
            String fetchedCity = address.getLocality();
            if (fetchedCity == null) {
                fetchedCity = address.getFeatureName();
            }
            // A name containing any Hebrew letter is used as is; any other name, such as a feature
            // name of "6", gets the fixed road prefix, giving "כביש 6".
            if (fetchedCity != null && fetchedCity.matches(".*[א-ת]+.*")) {
                this.cityInput.setText(fetchedCity);
            } else if (fetchedCity != null) {
                this.cityInput.setText("כביש " + fetchedCity);
            }
            // The thoroughfare is written even when it is null, which empties the street field.
            this.streetInput.setText(address.getThoroughfare());
        }
    }

    private void setupCityToggle(){
        final CheckBox cityCheckbox = getView().findViewById(R.id.city_checkbox);
        final CheckBox notCityCheckbox = getView().findViewById(R.id.not_city_checkbox);
        View cityCheckboxLayout = getView().findViewById(R.id.city_checkbox_layout);
        View notCityCheckboxLayout = getView().findViewById(R.id.not_city_checkbox_layout);

        // Tapping either layout checks its own box, unchecks the other and updates the report at
        // once, so the in-city flag changes even if saveInputs never runs.
        cityCheckboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityCheckbox.setChecked(true);
                notCityCheckbox.setChecked(false);
                report.setInCity(true);
                cityInput.setHint(getString(R.string.fill_report_fragment_location_city_city));
                streetInput.setHint(getString(R.string.fill_report_fragment_location_city_street));
                crossStreetInput.setHint(getString(R.string.fill_report_fragment_location_city_cross_road));
            }
        });

        notCityCheckboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityCheckbox.setChecked(false);
                notCityCheckbox.setChecked(true);
                report.setInCity(false);
                cityInput.setHint(getString(R.string.fill_report_fragment_location_not_city_city));
                streetInput.setHint(getString(R.string.fill_report_fragment_location_not_city_street));
                crossStreetInput.setHint(getString(R.string.fill_report_fragment_location_not_city_cross_road));
            }
        });
    }

    @Override
    public boolean saveInputs(boolean isPressingBack) {
        CheckBox cityCheckbox = ((CheckBox) getView().findViewById(R.id.city_checkbox));

        // The city is the only required field; a blank city always returns false, and the toast
        // appears only when the flag is true.
        if (cityInput.getText().toString().isEmpty()) {
            if (isPressingBack) {
                showValidationError();
            }
            return false;
        }

        report.setCity(cityInput.getText().toString());
        report.setRoadOrStreet(streetInput.getText().toString());
        report.setCrossRoad(crossStreetInput.getText().toString());
        // Reads the city checkbox's current state, overwriting whatever the toggle listeners set.
        report.setInCity(cityCheckbox.isChecked());

        // A successful save moves to the next page only when the flag is true and the host is a
        // FillReportActivity.
        if (isPressingBack) {
            if (getActivity() instanceof FillReportActivity) {
                ((FillReportActivity) getActivity()).goToNextPage();
            }
        }
        return true;
    }

    @Override
    public void showValidationError() {
        Toast toast = Toast.makeText(getView().getContext(), "אנא מלאו את כל הפרטים המסומנים בכוכבית", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean advanceFocus() {
        CheckBox cityCheckbox = ((CheckBox) getView().findViewById(R.id.city_checkbox));
        // Focus moves from city to street to cross road. The method returns true only when the
        // cross road field has focus, and returns false without moving focus when none of the
        // three has it.
        if (cityInput.hasFocus()) {
            streetInput.requestFocus();
        }
        else if (streetInput.hasFocus()) {
            crossStreetInput.requestFocus();
        }

        else if (crossStreetInput.hasFocus()) {
            return true;
        }
        return false;
    }

    @Override
    public void requestInitialFocus() {
        // cityInput stays null until setupView has run, so focus is not requested before then.
        if (cityInput != null){
            cityInput.requestFocus();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_report_location;
    }

}
