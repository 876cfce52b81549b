/*
 * Models a report form for Gson, binding each field to the snake_case JSON key in its
 * @SerializedName. Apart from is_vehicle_info_exists and is_vehicle_info_match, which are Boolean,
 * every field is a String. That includes yes/no-looking keys such as has_multiple_violations,
 * is_disqualified and is_in_city, which ReportArrayItemReportForm types as Boolean. Gson's String
 * adapter stores a JSON boolean or number as its text, so true becomes "true" and 5 becomes "5".
 * Fields start null and stay null for absent keys, and the accessors do no checking or conversion.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

public class ReportForm {

    @SerializedName("car_color")
    private String carColor = null;

    @SerializedName("car_manufacturer")
    private String carManufacturer = null;

    @SerializedName("car_model")
    private String carModel = null;

    /**
     * Kept exactly as received; no trimming or case change.
     */
    @SerializedName("car_num")
    private String carNum = null;

    @SerializedName("city")
    private String city = null;

    @SerializedName("comment")
    private String comment = null;

    /**
     * Description and comment are separate free-text fields with no length limit here.
     */
    @SerializedName("description")
    private String description = null;

    @SerializedName("disqualification_reason")
    private String disqualificationReason = null;

    /**
     * Kept as free text; no fixed set of values is enforced.
     */
    @SerializedName("driving_direction")
    private String drivingDirection = null;

    /**
     * Free text with no structure enforced, separate from the street and house fields.
     */
    @SerializedName("event_place")
    private String eventPlace = null;

    /**
     * String here, Boolean in ReportArrayItemReportForm; a JSON true is stored as "true".
     */
    @SerializedName("has_multiple_violations")
    private String hasMultipleViolations = null;

    @SerializedName("has_violation")
    private String hasViolation = null;

    @SerializedName("house_num")
    private String houseNum = null;

    /**
     * Opaque string; nothing here checks its format or length.
     */
    @SerializedName("idn")
    private String idn = null;

    /**
     * String despite the is_ prefix, like the other yes/no fields in this class.
     */
    @SerializedName("is_car_num_visible")
    private String isCarNumVisible = null;

    /**
     * Text, so "false" is a non-null value; test it by comparing strings, not by checking for
     * null.
     */
    @SerializedName("is_disqualified")
    private String isDisqualified = null;

    @SerializedName("is_familiar_with_driver")
    private String isFamiliarWithDriver = null;

    /**
     * Text flag like isDisqualified; no conversion to Boolean happens here.
     */
    @SerializedName("is_in_city")
    private String isInCity = null;

    @SerializedName("is_traffic_sign_visible")
    private String isTrafficSignVisible = null;

    @SerializedName("junction_or_road")
    private String junctionOrRoad = null;

    /**
     * Text as sent; the address is not assembled anywhere in this class.
     */
    @SerializedName("road_or_street")
    private String roadOrStreet = null;

    /**
     * Another free-text address part; it is not checked against junctionOrRoad or roadOrStreet.
     */
    @SerializedName("street_cross")
    private String streetCross = null;

    /**
     * Both violation_type and violation_types are kept; nothing ties the single value to the list
     * text below.
     */
    @SerializedName("violation_type")
    private String violationType = null;

    /**
     * One string even when it holds several types; nothing here splits it.
     */
    @SerializedName("violation_types")
    private String violationTypes = null;

    /**
     * Boolean, so a missing key gives null and a JSON string is read with Boolean.parseBoolean.
     */
    @SerializedName("is_vehicle_info_exists")
    private Boolean isVehicleInfoExists = null;

    /**
     * Unrelated in code to isVehicleInfoExists; a match can be set while exists is null.
     */
    @SerializedName("is_vehicle_info_match")
    private Boolean isVehicleInfoMatch = null;

    /**
     * Get carColor
     *
     * @return carColor
     **/

    public String getCarColor() {
        return carColor;
    }

    /**
     * Stores the value unchanged; colour names are not validated.
     */
    public void setCarColor(final String carColor) {
        this.carColor = carColor;
    }


    /**
     * Get carManufacturer
     *
     * @return carManufacturer
     **/

    public String getCarManufacturer() {
        return carManufacturer;
    }

    public void setCarManufacturer(final String carManufacturer) {
        this.carManufacturer = carManufacturer;
    }


    /**
     * Get carModel
     *
     * @return carModel
     **/

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(final String carModel) {
        this.carModel = carModel;
    }


    /**
     * Get carNum
     *
     * @return carNum
     **/

    public String getCarNum() {
        // Returns the stored text, or null when car_num was absent.
        return carNum;
    }

    public void setCarNum(final String carNum) {
        this.carNum = carNum;
    }


    /**
     * Get city
     *
     * @return city
     **/

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = city;
    }


    /**
     * Get comment
     *
     * @return comment
     **/

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }


    /**
     * Get description
     *
     * @return description
     **/

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }


    /**
     * Get disqualificationReason
     *
     * @return disqualificationReason
     **/

    public String getDisqualificationReason() {
        return disqualificationReason;
    }

    public void setDisqualificationReason(final String disqualificationReason) {
        this.disqualificationReason = disqualificationReason;
    }


    /**
     * Get drivingDirection
     *
     * @return drivingDirection
     **/

    public String getDrivingDirection() {
        return drivingDirection;
    }

    public void setDrivingDirection(final String drivingDirection) {
        this.drivingDirection = drivingDirection;
    }


    /**
     * Get eventPlace
     *
     * @return eventPlace
     **/

    public String getEventPlace() {
        return eventPlace;
    }

    public void setEventPlace(final String eventPlace) {
        this.eventPlace = eventPlace;
    }


    /**
     * Get hasMultipleViolations
     *
     * @return hasMultipleViolations
     **/

    public String getHasMultipleViolations() {
        // Returns the text form, for example "true" when the JSON held the boolean true.
        return hasMultipleViolations;
    }

    public void setHasMultipleViolations(final String hasMultipleViolations) {
        this.hasMultipleViolations = hasMultipleViolations;
    }


    /**
     * Get hasViolation
     *
     * @return hasViolation
     **/

    public String getHasViolation() {
        return hasViolation;
    }

    public void setHasViolation(final String hasViolation) {
        this.hasViolation = hasViolation;
    }


    /**
     * Get houseNum
     *
     * @return houseNum
     **/

    public String getHouseNum() {
        return houseNum;
    }

    public void setHouseNum(final String houseNum) {
        this.houseNum = houseNum;
    }


    /**
     * Get idn
     *
     * @return idn
     **/

    public String getIdn() {
        // Returns the stored text or null; no masking is applied.
        return idn;
    }

    public void setIdn(final String idn) {
        this.idn = idn;
    }


    /**
     * Get isCarNumVisible
     *
     * @return isCarNumVisible
     **/

    public String getIsCarNumVisible() {
        return isCarNumVisible;
    }

    public void setIsCarNumVisible(final String isCarNumVisible) {
        this.isCarNumVisible = isCarNumVisible;
    }


    /**
     * Get isDisqualified
     *
     * @return isDisqualified
     **/

    public String getIsDisqualified() {
        // Returns "true", "false", another string or null, exactly as stored.
        return isDisqualified;
    }

    public void setIsDisqualified(final String isDisqualified) {
        this.isDisqualified = isDisqualified;
    }


    /**
     * Get isFamiliarWithDriver
     *
     * @return isFamiliarWithDriver
     **/

    public String getIsFamiliarWithDriver() {
        return isFamiliarWithDriver;
    }

    public void setIsFamiliarWithDriver(final String isFamiliarWithDriver) {
        this.isFamiliarWithDriver = isFamiliarWithDriver;
    }


    /**
     * Get isInCity
     *
     * @return isInCity
     **/

    public String getIsInCity() {
        // Text value; Boolean.parseBoolean is needed to treat it as a flag.
        return isInCity;
    }

    public void setIsInCity(final String isInCity) {
        this.isInCity = isInCity;
    }


    /**
     * Get isTrafficSignVisible
     *
     * @return isTrafficSignVisible
     **/

    public String getIsTrafficSignVisible() {
        return isTrafficSignVisible;
    }

    public void setIsTrafficSignVisible(final String isTrafficSignVisible) {
        this.isTrafficSignVisible = isTrafficSignVisible;
    }


    /**
     * Get junctionOrRoad
     *
     * @return junctionOrRoad
     **/

    public String getJunctionOrRoad() {
        return junctionOrRoad;
    }

    public void setJunctionOrRoad(final String junctionOrRoad) {
        this.junctionOrRoad = junctionOrRoad;
    }


    /**
     * Get roadOrStreet
     *
     * @return roadOrStreet
     **/

    public String getRoadOrStreet() {
        return roadOrStreet;
    }

    public void setRoadOrStreet(final String roadOrStreet) {
        this.roadOrStreet = roadOrStreet;
    }


    /**
     * Get streetCross
     *
     * @return streetCross
     **/

    public String getStreetCross() {
        return streetCross;
    }

    public void setStreetCross(final String streetCross) {
        this.streetCross = streetCross;
    }


    /**
     * Get violationType
     *
     * @return violationType
     **/

    public String getViolationType() {
        return violationType;
    }

    public void setViolationType(final String violationType) {
        // Leaves violationTypes as it was; the two are set separately.
        this.violationType = violationType;
    }


    /**
     * Get violationTypes
     *
     * @return violationTypes
     **/

    public String getViolationTypes() {
        return violationTypes;
    }

    /**
     * Replaces the whole string; no merging with violationType occurs.
     */
    public void setViolationTypes(final String violationTypes) {
        this.violationTypes = violationTypes;
    }


    /**
     * Get isVehicleInfoExists
     *
     * @return isVehicleInfoExists
     **/

    public Boolean getIsVehicleInfoExists() {
        // Null means is_vehicle_info_exists was absent or null; unboxing it then throws.
        return isVehicleInfoExists;
    }

    public void setIsVehicleInfoExists(final Boolean isVehicleInfoExists) {
        this.isVehicleInfoExists = isVehicleInfoExists;
    }


    /**
     * Get isVehicleInfoMatch
     *
     * @return isVehicleInfoMatch
     **/

    public Boolean getIsVehicleInfoMatch() {
        // May be null even when isVehicleInfoExists is true, since each is read separately.
        return isVehicleInfoMatch;
    }

    /**
     * Null clears the value, and Gson's default settings then omit the key on output.
     */
    public void setIsVehicleInfoMatch(final Boolean isVehicleInfoMatch) {
        this.isVehicleInfoMatch = isVehicleInfoMatch;
    }
}
