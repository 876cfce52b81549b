/*
 * Holds the editable state of one report form: yes/no answers, car details, address and free text.
 * loadFromItem fills it from a server ReportArrayItem, saveToBackup and restoreFromBackup keep six
 * of its fields in EncryptedPreferences under a key built from reportId, and two lookups turn
 * numeric strings into entries of string-array resources. Several setters are aliases that write
 * the same field under another name, so a value may arrive through either.
 */
package com.pridalor.nativ.framework.model;

import android.util.Log;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.clientsdk.model.ReportArrayItemReportForm;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.session.EncryptedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDraft {

    /**
     * Set by callers through setDraftKey and also returned by getCreatedAt; nothing in this class
     * derives it.
     */
    private String draftKey;
    /**
     * Boxed flags may be null after loadFromItem or a Boolean setter, and their getters return
     * that null as is; isDisqualifiedFlag unboxes isDisqualified, which setDisqualified only ever
     * sets from a primitive.
     */
    private Boolean isDisqualified = false;
    private Boolean hasViolation = true;
    private Boolean isCarNumVisible = true;
    private Boolean isTrafficSignVisible = true;
    /**
     * Starts null and round-trips as null through the backup: saveToBackup omits its key and
     * restoreFromBackup sets null when the key is absent.
     */
    private Boolean isFamiliarWithDriver = null;
    private Boolean carNumberFound = null;
    private Boolean carNumberConfirmed = null;
    private Boolean hasMultipleViolations = false;

    /**
     * Strings start empty, but loadFromItem copies the form's values directly, so after a load
     * they can be null; saveToBackup guards against that.
     */
    private String disqualificationReason = "";
    private String carNum = "";
    private String carModel = "";
    private String carColor = "";
    private String carManufacturer = "";
    /**
     * Primitive, so it cannot be cleared: loadFromItem and restoreFromBackup leave it unchanged
     * when their source has no value.
     */
    private boolean isInCity = true;

    private String city = "";
    private String roadOrStreet = "";
    private String junctionOrRoad = "";

    private String houseNum = "";

    private String violations = "";
    private String description = "";
    private String comment = "";
    private String extraInfo = "";

    private String reportId = "";

    private boolean incomplete = true;
    /**
     * Set by setNote; it is separate from comment, which setNotes writes.
     */
    private String note = "";

    public String getViolations() {
        return violations;
    }

    public void setViolations(String violations) {
        this.violations = violations;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarModelName() {
        // Turns a numeric model string into an entry of the car_type string array; for example,
        // "2" returns index 2, the third entry. The number must be a valid index into that array,
        // and an empty, null or non-numeric value yields "".
        if (getCarModel() != null && !getCarModel().isEmpty() && ReportDraft.isNumeric(getCarModel())) {
            return NativApplication.getAppContext().getResources().getStringArray(R.array.car_type)[Integer.valueOf(getCarModel())];
        } else
            return "";
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getJunctionOrRoad() {
        return junctionOrRoad;
    }

    public void setJunctionOrRoad(String junctionOrRoad) {
        this.junctionOrRoad = junctionOrRoad;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getHasViolation() {
        return hasViolation;
    }

    public void setHasViolation(Boolean hasViolation) {
        this.hasViolation = hasViolation;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public Boolean isCarNumVisible() {
        return isCarNumVisible;
    }

    public void setCarNumVisible(Boolean carNumVisible) {
        this.isCarNumVisible = carNumVisible;
    }

    public Boolean isFamiliarWithDriver() {
        return isFamiliarWithDriver;
    }

    public void setFamiliarWithDriver(Boolean familiarWithDriver) {
        this.isFamiliarWithDriver = familiarWithDriver;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public void setHouseNum(String houseNum) {
        this.houseNum = houseNum;
    }

    public String getRoadOrStreet() {
        return roadOrStreet;
    }

    public void setRoadOrStreet(String roadOrStreet) {
        this.roadOrStreet = roadOrStreet;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public Boolean isTrafficSignVisibleFlag() {
        return isTrafficSignVisible;
    }

    public void setTrafficSignVisible(Boolean trafficSignVisible) {
        this.isTrafficSignVisible = trafficSignVisible;
    }

    public void setHasMultipleViolations(Boolean hasMultipleViolations) {
        this.hasMultipleViolations = hasMultipleViolations;
    }

    /**
     * Load details from report item to report draft
     *
     * @param item
     */
    public ReportDraft loadFromItem(ReportArrayItem item) {

        final ReportArrayItemReportForm reportForm;

        if (item != null) {
            reportForm = item.getReportForm();
            // Set whenever the item exists, even without a form; but in that case a new draft is
            // returned, so this id is not in the result.
            setReportId(String.valueOf(item.getId()));
        } else {
            reportForm = null;
        }
        // Callers must use the returned draft: it is this object when a form exists, otherwise a
        // fresh ReportDraft with default values.
        if (reportForm != null) {
            // A null disqualified flag becomes false, unlike the flags below, which keep null
            // instead of defaulting.
            if (reportForm.getIsDisqualified() != null) {
                setDisqualified(reportForm.getIsDisqualified());
            } else {
                setDisqualified(false);
            }
            setHasViolation(reportForm.getHasViolation() == null ? null : Boolean.valueOf(reportForm.getHasViolation()));
            setCarNumVisible(reportForm.getIsCarNumVisible() == null ? null : Boolean.valueOf(reportForm.getIsCarNumVisible()));
            setTrafficSignVisible(reportForm.getIsTrafficSignVisible() == null ? null : Boolean.valueOf(reportForm.getIsTrafficSignVisible()));
            setFamiliarWithDriver(reportForm.getIsFamiliarWithDriver() == null ? null : Boolean.valueOf(reportForm.getIsFamiliarWithDriver()));
            // String fields are copied even when null, replacing the "" defaults; only
            // junctionOrRoad below is skipped on null.
            setDisqualificationReason(reportForm.getDisqualificationReason());
            setCarNum(reportForm.getCarNum());
            setCarModel(reportForm.getCarModel());
            setCarColor(reportForm.getCarColor());
            setCarManufacturer(reportForm.getCarManufacturer());

            // isInCity is primitive, so a null from the form leaves the current value, which is
            // true by default.
            if (reportForm.getIsInCity() != null)
                setInCity(reportForm.getIsInCity());

            setCity(reportForm.getCity());
            setRoadOrStreet(reportForm.getRoadOrStreet());
            if (reportForm.getJunctionOrRoad() != null) {
                setJunctionOrRoad(reportForm.getJunctionOrRoad());
            }
            setHouseNum(reportForm.getHouseNum());
            setViolations(reportForm.getViolations());
            setDescription(reportForm.getDescription());
            setComment(reportForm.getComment());

            // Copied as returned, so a null from the form replaces the false default.
            setHasMultipleViolations(reportForm.getHasMultipleViolations());

        } else {
            // create empty draft
            return new ReportDraft();
        }

        return this;
    }

    public String getCarManufacturer() {
        return carManufacturer;
    }

    public void setCarManufacturer(String carManufacturer) {
        this.carManufacturer = carManufacturer;
    }

    public boolean isInCityFlag() {
        return isInCity;

    }

    public void setInCity(boolean inCity) {
        this.isInCity = inCity;
    }

    public String getDisqualificationReason() {
        return disqualificationReason;
    }

    /**
     *
     * @return the string of violation type
     */
    public String getViolationTypeName() {
        // Indexes the violation_type string array with disqualificationReason, not with
        // violations; for example, "0" gives the first entry, and empty, null or non-numeric
        // values give "". The value must lie within the array's bounds.
        if (getDisqualificationReason() != null && !getDisqualificationReason().isEmpty() && ReportDraft.isNumeric(getDisqualificationReason())) {
            return NativApplication.getAppContext().getResources().getStringArray(R.array.violation_type)[Integer.valueOf(getDisqualificationReason())];
        } else
            return "";
    }

    public void setDisqualificationReason(String disqualificationReason) {
        this.disqualificationReason = disqualificationReason;
    }

    public boolean isDisqualifiedFlag() {
        return isDisqualified;
    }

    public void setDisqualified(boolean disqualified) {
        this.isDisqualified = disqualified;
    }

    /**
     * check whether a string is numeric or not
     * @param str
     * @return
     */
    public static Boolean isNumeric(String str) {
        // Integer.valueOf accepts a leading minus sign and only values in int range, so "-4"
        // passes, while "4.0" or "3000000000" fail and are logged through AppLogger.
        try {
            Integer.valueOf(str);
        } catch (NumberFormatException nfe) {
            if (nfe != null) AppLogger.errorSafe("TextualReport", nfe.getMessage());
            return false;
        }
        return true;
    }

    public String getDraftKey() {
        return draftKey;
    }

    public void setDraftKey(String draftKey) {
        this.draftKey = draftKey;
    }

    public Boolean getHasMultipleViolations() {
        return hasMultipleViolations;
    }

    public void saveToBackup() {
        // Stores car number, familiarity, description, in-city flag, city and road as one JSON
        // string under "backup_report_" plus reportId; null strings are saved as "", and on a
        // JSONException the trace is printed and nothing is stored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("car_num_field", getCarNum() != null ? getCarNum() : "");
            // Omitted when null so that restoreFromBackup can bring back the unanswered state.
            if (isFamiliarWithDriver() != null) {
                jsonObject.put("is_familiar_with_driver_field", isFamiliarWithDriver());
            }
            jsonObject.put("description_field", getDescription() != null ? getDescription() : "");
            jsonObject.put("is_in_city_field", isInCityFlag());
            jsonObject.put("city_field", getCity() != null ? getCity() : "");
            jsonObject.put("road_or_street_field", getRoadOrStreet() != null ? getRoadOrStreet() : "");

            EncryptedPreferences.getInstance().putString("backup_report_" + getReportId(), jsonObject.toString());
            Log.d("wowEncrypttt", "encrypted completet for : backup_report_" + getReportId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void restoreFromBackup() {
        // Without a report id there is no backup key to read, so the draft is left as is.
        if (getReportId() == null || getReportId().isEmpty()) return;

        String backupReport = EncryptedPreferences.getInstance().getString("backup_report_" + getReportId());
        Log.d("wowEncrypttt", "backupstring completet for : backup_report_" + getReportId());
        Log.d("wowEncrypttt", "===================================");
        if (backupReport == null || backupReport.isEmpty()) {
            return;
        }
        // Only keys that are present overwrite fields, in the order below; if parsing fails
        // partway, fields set before the failing key keep their restored values.
        try {
            JSONObject jsonObject = new JSONObject(backupReport);
            if (jsonObject.has("car_num_field")) {
                setCarNum(jsonObject.getString("car_num_field"));
            }
            if (jsonObject.has("is_familiar_with_driver_field")) {
                setFamiliarWithDriver(jsonObject.getBoolean("is_familiar_with_driver_field"));
            } else {
                setFamiliarWithDriver(null);
            }
            if (jsonObject.has("description_field")) {
                setDescription(jsonObject.getString("description_field"));
            }
            if (jsonObject.has("is_in_city_field")) {
                setInCity(jsonObject.getBoolean("is_in_city_field"));
            }
            if (jsonObject.has("city_field")) {
                setCity(jsonObject.getString("city_field"));
            }
            if (jsonObject.has("road_or_street_field")) {
                setRoadOrStreet(jsonObject.getString("road_or_street_field"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getExtraFlag and setExtraFlag read and write carNumberConfirmed, the same field as
     * getCarNumberConfirmed and setCarNumberConfirmed.
     */
    public Boolean getExtraFlag() {
        return carNumberConfirmed;
    }

    /**
     * Writes carNumberFound like setCarNumberFound, but takes a Boolean, so only this setter can
     * reset it to null.
     */
    public void setFlagTwo(Boolean carNumberFound) {
        this.carNumberFound = carNumberFound;
    }

    public void setExtraFlag(Boolean carNumberConfirmed) {
        this.carNumberConfirmed = carNumberConfirmed;
    }

    /**
     * Whether the plate lookup's data was confirmed by the user; null means not answered.
     */
    public Boolean getCarNumberConfirmed() {
        return carNumberConfirmed;
    }

    public void setCarNumberConfirmed(Boolean carNumberConfirmed) {
        this.carNumberConfirmed = carNumberConfirmed;
    }

    /**
     * Whether the plate lookup found the car number.
     */
    public void setCarNumberFound(boolean carNumberFound) {
        this.carNumberFound = carNumberFound;
    }

    public void setIncomplete(boolean incomplete) {
        this.incomplete = incomplete;
    }

    /**
     * The draft key is the report's creation time.
     */
    public String getCreatedAt() {
        return draftKey;
    }

    /**
     * Writes junctionOrRoad, the field getJunctionOrRoad returns; setCrossRoad below writes
     * extraInfo instead.
     */
    public void setAddressDetails(String addressDetails) {
        this.junctionOrRoad = addressDetails;
    }

    // The five yes/no questions of the four-step form, in the order of the details screen.
    public void setQuestion1Answer(Boolean answer) {
        this.hasViolation = answer;
    }

    public void setQuestion2Answer(Boolean answer) {
        this.isCarNumVisible = answer;
    }

    public void setQuestion3Answer(Boolean answer) {
        this.isTrafficSignVisible = answer;
    }

    public void setQuestion4Answer(Boolean answer) {
        this.isFamiliarWithDriver = answer;
    }

    public void setQuestion5Answer(Boolean answer) {
        this.hasMultipleViolations = answer;
    }

    /**
     * Alias for description: getViolationDetails and getDescription return the same value.
     */
    public String getViolationDetails() {
        return description;
    }

    public void setViolationDetails(String violationDetails) {
        this.description = violationDetails;
    }

    /**
     * Alias for comment, the same field getComment returns.
     */
    public String getNotes() {
        return comment;
    }

    public void setNotes(String notes) {
        this.comment = notes;
    }

    /**
     * Comma-separated violation type ids, e.g. "3,7".
     */
    public void setViolationTypes(String violationTypes) {
        this.violations = violationTypes;
    }

    public void setCarBrand(String carBrand) {
        this.carManufacturer = carBrand;
    }

    /**
     * Writes extraInfo, which is read back through getExtraInfo.
     */
    public void setCrossRoad(String crossRoad) {
        this.extraInfo = crossRoad;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
