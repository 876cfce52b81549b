/*
 * Models the form nested in a ReportArrayItem, mapping each field to a snake_case JSON key through
 * @SerializedName for Gson. Most answers are held as strings, including several whose keys start
 * with is_ or has_. has_multiple_violations, is_disqualified and is_in_city are Boolean here,
 * while ReportForm types those same three keys as String. Gson's String adapter turns a JSON true
 * into the text "true", and its Boolean adapter reads a JSON string with Boolean.parseBoolean, so
 * either shape still loads. All fields start null and stay null when their key is missing, and the
 * accessors only get and set.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

public class ReportArrayItemReportForm {

    /**
     * Kept exactly as sent; no case or spacing normalisation is applied.
     */
    @SerializedName("car_num")
    private String carNum = null;

    /**
     * Boolean here; a JSON string value is parsed so that only "true", in any case, gives true.
     */
    @SerializedName("has_multiple_violations")
    private Boolean hasMultipleViolations = null;

    @SerializedName("car_color")
    private String carColor = null;

    @SerializedName("car_model")
    private String carModel = null;

    @SerializedName("description")
    private String description = null;

    /**
     * String despite the is_ prefix; a JSON boolean arrives as "true" or "false", and the getter
     * never converts it back.
     */
    @SerializedName("is_familiar_with_driver")
    private String isFamiliarWithDriver = null;

    /**
     * Creation time left as unparsed text.
     */
    @SerializedName("created_at")
    private String createdAt = null;

    @SerializedName("car_manufacturer")
    private String carManufacturer = null;

    /**
     * Also a String; compare its text rather than expecting a Boolean.
     */
    @SerializedName("has_violation")
    private String hasViolation = null;

    @SerializedName("is_car_num_visible")
    private String isCarNumVisible = null;

    /**
     * Visibility answers here are strings; their allowed values are not enforced.
     */
    @SerializedName("is_traffic_sign_visible")
    private String isTrafficSignVisible = null;

    @SerializedName("comment")
    private String comment = null;

    /**
     * Address parts are separate free-text fields; none is checked against another.
     */
    @SerializedName("road_or_street")
    private String roadOrStreet = null;

    @SerializedName("junction_or_road")
    private String junctionOrRoad = null;

    @SerializedName("house_num")
    private String houseNum = null;

    /**
     * Kept as text; no fixed set of values is enforced.
     */
    @SerializedName("driving_direction")
    private String drivingDirection = null;

    @SerializedName("city")
    private String city = null;

    /**
     * One string; if it carries several violations, nothing here splits them.
     */
    @SerializedName("violations")
    private String violations = null;

    /**
     * Text stored unchanged; no ordering or range check is applied.
     */
    @SerializedName("severity")
    private String severity = null;

    /**
     * String flag, unlike isDisqualified below, which is a Boolean.
     */
    @SerializedName("is_canceled")
    private String isCanceled = null;

    /**
     * Label kept as text; no enum restricts it.
     */
    @SerializedName("car_num_type")
    private String carNumType = null;

    /**
     * Null when the key is absent, so unboxing it without a check throws.
     */
    @SerializedName("is_disqualified")
    private Boolean isDisqualified = null;

    /**
     * Independent of isDisqualified; nothing here keeps the two consistent.
     */
    @SerializedName("disqualification_reason")
    private String disqualificationReason = null;

    /**
     * Boolean here but String in ReportForm, so copying between the two needs a conversion.
     */
    @SerializedName("is_in_city")
    private Boolean isInCity = null;

    /**
     * Get carNum
     *
     * @return carNum
     **/

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(final String carNum) {
        this.carNum = carNum;
    }


    /**
     * Get hasMultipleViolations
     *
     * @return hasMultipleViolations
     **/

    public Boolean getHasMultipleViolations() {
        // Returns null if has_multiple_violations was missing or null.
        return hasMultipleViolations;
    }

    public void setHasMultipleViolations(final Boolean hasMultipleViolations) {
        this.hasMultipleViolations = hasMultipleViolations;
    }


    /**
     * Get carColor
     *
     * @return carColor
     **/

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(final String carColor) {
        this.carColor = carColor;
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
     * Get isFamiliarWithDriver
     *
     * @return isFamiliarWithDriver
     **/

    public String getIsFamiliarWithDriver() {
        // Returns the raw text, for example "true" when the JSON held the boolean true.
        return isFamiliarWithDriver;
    }

    public void setIsFamiliarWithDriver(final String isFamiliarWithDriver) {
        this.isFamiliarWithDriver = isFamiliarWithDriver;
    }


    /**
     * Get createdAt
     *
     * @return createdAt
     **/

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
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
     * Get hasViolation
     *
     * @return hasViolation
     **/

    public String getHasViolation() {
        // Returns the text form; null means the key was absent or null.
        return hasViolation;
    }

    public void setHasViolation(final String hasViolation) {
        this.hasViolation = hasViolation;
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
     * Get violations
     *
     * @return violations
     **/

    public String getViolations() {
        // Returns the combined string as stored.
        return violations;
    }

    public void setViolations(final String violations) {
        this.violations = violations;
    }


    /**
     * Get severity
     *
     * @return severity
     **/

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(final String severity) {
        this.severity = severity;
    }


    /**
     * Get isCanceled
     *
     * @return isCanceled
     **/

    public String getIsCanceled() {
        // Text flag, so test it by string comparison.
        return isCanceled;
    }

    public void setIsCanceled(final String isCanceled) {
        this.isCanceled = isCanceled;
    }


    /**
     * Get carNumType
     *
     * @return carNumType
     **/

    public String getCarNumType() {
        return carNumType;
    }

    public void setCarNumType(final String carNumType) {
        this.carNumType = carNumType;
    }


    /**
     * Get isDisqualified
     *
     * @return isDisqualified
     **/

    public Boolean getIsDisqualified() {
        // May be null; Boolean.TRUE.equals(getIsDisqualified()) tests it without unboxing.
        return isDisqualified;
    }

    public void setIsDisqualified(final Boolean isDisqualified) {
        this.isDisqualified = isDisqualified;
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
     * Get isInCity
     *
     * @return isInCity
     **/

    public Boolean getIsInCity() {
        return isInCity;
    }

    /**
     * Passing null drops is_in_city from Gson output under default settings, which skip null
     * fields.
     */
    public void setIsInCity(final Boolean isInCity) {
        this.isInCity = isInCity;
    }
}
