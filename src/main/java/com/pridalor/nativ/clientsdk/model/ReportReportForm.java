/*
 * Holds one report as a Gson-mapped bean: each private field carries a @SerializedName giving its
 * snake_case JSON key, so Gson reads and writes the fields directly by reflection and does not go
 * through the getters and setters. Every field starts as null, so a key missing from the incoming
 * JSON leaves its field null. Most yes/no-style values are typed String, and only three are
 * Boolean. The accessors just store and return references, with no conversion, defaults or
 * validation, so callers must handle null on every getter.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

public class ReportReportForm {
  /**
   * The JSON key is fixed by the annotation, so renaming the Java field or its accessors does not
   * change the wire format, but editing the annotation string does.
   */
  @SerializedName("car_num")
  private String carNum = null;
  /**
   * A boxed Boolean with three states (true, false, null when absent); unboxing it into a
   * primitive boolean throws NullPointerException if the key was missing.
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
   * Typed String although it holds a yes/no-style value, so callers compare text rather than test
   * a flag, and a JSON boolean here would not map into this field.
   */
  @SerializedName("is_familiar_with_driver")
  private String isFamiliarWithDriver = null;
  /**
   * Kept as raw text; no date parsing happens in this class, so any format checking is up to the
   * caller.
   */
  @SerializedName("created_at")
  private String createdAt = null;
  @SerializedName("car_manufacturer")
  private String carManufacturer = null;
  /**
   * Like the other String-typed flags below, null and an empty string are distinct values that
   * callers must tell apart.
   */
  @SerializedName("has_violation")
  private String hasViolation = null;
  @SerializedName("is_car_num_visible")
  private String isCarNumVisible = null;
  @SerializedName("is_traffic_sign_visible")
  private String isTrafficSignVisible = null;
  @SerializedName("comment")
  private String comment = null;
  @SerializedName("road_or_street")
  private String roadOrStreet = null;
  @SerializedName("junction_or_road")
  private String junctionOrRoad = null;
  @SerializedName("house_num")
  private String houseNum = null;
  @SerializedName("driving_direction")
  private String drivingDirection = null;
  @SerializedName("city")
  private String city = null;
  /**
   * A single String rather than a list, so a set of several violations arrives packed into one
   * value and is not split here.
   */
  @SerializedName("violations")
  private String violations = null;
  @SerializedName("severity")
  private String severity = null;
  @SerializedName("is_canceled")
  private String isCanceled = null;
  @SerializedName("car_num_type")
  private String carNumType = null;
  /**
   * Boxed like hasMultipleViolations and isInCity; null means the key was absent, not false.
   */
  @SerializedName("is_disqualified")
  private Boolean isDisqualified = null;
  @SerializedName("disqualification_reason")
  private String disqualificationReason = null;
  @SerializedName("is_in_city")
  private Boolean isInCity = null;

  //------------------------------------------------------------------------------------------//
  //-------------------------------- Public methods ------------------------------------------//
  //------------------------------------------------------------------------------------------//

  public String getCarNum() {
    return carNum;
  }

  public void setCarNum(String carNum) {
    this.carNum = carNum;
  }

  public Boolean getHasMultipleViolations() {
    return hasMultipleViolations;
  }

  public void setHasMultipleViolations(Boolean hasMultipleViolations) {
    this.hasMultipleViolations = hasMultipleViolations;
  }

  public String getCarColor() {
    return carColor;
  }

  public void setCarColor(String carColor) {
    this.carColor = carColor;
  }

  public String getCarModel() {
    return carModel;
  }

  public void setCarModel(String carModel) {
    this.carModel = carModel;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Named after the field rather than following the isX convention for booleans, so bean tools see
   * a property called isFamiliarWithDriver.
   */
  public String getIsFamiliarWithDriver () {
    return isFamiliarWithDriver;
  }

  public void setIsFamiliarWithDriver(String isFamiliarWithDriver) {
    this.isFamiliarWithDriver = isFamiliarWithDriver;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public String getCarManufacturer() {
    return carManufacturer;
  }

  public void setCarManufacturer(String carManufacturer) {
    this.carManufacturer = carManufacturer;
  }

  public String getHasViolation() {
    return hasViolation;
  }

  public void setHasViolation(String hasViolation) {
    this.hasViolation = hasViolation;
  }

  public String getIsCarNumVisible() {
    return isCarNumVisible;
  }

  public void setIsCarNumVisible(String isCarNumVisible) {
    this.isCarNumVisible = isCarNumVisible;
  }

  public String getIsTrafficSignVisible() {
    return isTrafficSignVisible;
  }

  public void setIsTrafficSignVisible(String isTrafficSignVisible) {
    this.isTrafficSignVisible = isTrafficSignVisible;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getRoadOrStreet() {
    return roadOrStreet;
  }

  public void setRoadOrStreet(String roadOrStreet) {
    this.roadOrStreet = roadOrStreet;
  }

  public String getJunctionOrRoad() {
    return junctionOrRoad;
  }

  public void setJunctionOrRoad(String junctionOrRoad) {
    this.junctionOrRoad = junctionOrRoad;
  }

  public String getHouseNum() {
    return houseNum;
  }

  public void setHouseNum(String houseNum) {
    this.houseNum = houseNum;
  }

  public String getDrivingDirection() {
    return drivingDirection;
  }

  public void setDrivingDirection(String drivingDirection) {
    this.drivingDirection = drivingDirection;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getViolations() {
    return violations;
  }

  public void setViolations(String violations) {
    this.violations = violations;
  }

  public String getSeverity() {
    return severity;
  }

  public void setSeverity(String severity) {
    this.severity = severity;
  }

  public String getIsCanceled() {
    return isCanceled;
  }

  public void setIsCanceled(String isCanceled) {
    this.isCanceled = isCanceled;
  }

  public String getCarNumType() {
    return carNumType;
  }

  public void setCarNumType(String carNumType) {
    this.carNumType = carNumType;
  }

  /**
   * May return null; write Boolean.TRUE.equals(...) rather than relying on auto-unboxing in a
   * condition.
   */
  public Boolean getIsDisqualified() {
    return isDisqualified;
  }

  public void setIsDisqualified(Boolean isDisqualified) {
    this.isDisqualified = isDisqualified;
  }

  public String getDisqualificationReason() {
    return disqualificationReason;
  }

  public void setDisqualificationReason(String disqualificationReason) {
    this.disqualificationReason = disqualificationReason;
  }

  /**
   * Same null rule as getIsDisqualified: null here is neither inside nor outside.
   */
  public Boolean getIsInCity() {
    return isInCity;
  }

  public void setIsInCity(Boolean isInCity) {
    this.isInCity = isInCity;
  }
}
