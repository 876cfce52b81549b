/*
 * Holds a user account as a Gson-mapped bean whose private fields are bound to snake_case JSON
 * keys by @SerializedName, so Gson fills them without calling the accessors. All fields are boxed
 * types that start as null, so any key absent from the JSON stays null and every getter may return
 * null. The setters and getters only store and return references, with no checks.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

public class User {
    /**
     * Integer rather than int, so a missing id reads as null instead of 0; comparing ids with ==
     * on Integer objects compares references, so use equals.
     */
    @SerializedName("id")
    private Integer id = null;
    @SerializedName("name")
    private String name = null;
    @SerializedName("email")
    private String email = null;
    @SerializedName("phone")
    private String phone = null;
    @SerializedName("idn")
    private String idn = null;
    /**
     * Stored and returned as plain text like every other field; this class adds no protection
     * around it.
     */
    @SerializedName("in_app_token")
    private String inAppToken = null;
    /**
     * Boxed like the other Boolean fields: null means absent, and unboxing null throws
     * NullPointerException.
     */
    @SerializedName("is_active")
    private Boolean isActive = null;
    /**
     * An integer code whose values are not interpreted in this class, so any mapping to meanings
     * lives with its callers.
     */
    @SerializedName("quiz_status")
    private Integer quizStatus = null;
    /**
     * Same as quizStatus: a numeric code that is passed through unchanged.
     */
    @SerializedName("status")
    private Integer status = null;
    @SerializedName("has_pending_reports")
    private Boolean hasPendingReports = null;
    @SerializedName("is_expired")
    private Boolean isExpired = null;

    //------------------------------------------------------------------------------------------//
    //-------------------------------- Public methods ------------------------------------------//
    //------------------------------------------------------------------------------------------//

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdn() {
        return idn;
    }

    public void setIdn(String idn) {
        this.idn = idn;
    }

    public String getInAppToken() {
        return inAppToken;
    }

    public void setInAppToken(String inAppToken) {
        this.inAppToken = inAppToken;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Integer getQuizStatus() {
        return quizStatus;
    }

    public void setQuizStatus(Integer quizStatus) {
        this.quizStatus = quizStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getHasPendingReports() {
        return hasPendingReports;
    }

    public void setHasPendingReports(Boolean hasPendingReports) {
        this.hasPendingReports = hasPendingReports;
    }

    public Boolean getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(Boolean isExpired) {
        this.isExpired = isExpired;
    }
}
