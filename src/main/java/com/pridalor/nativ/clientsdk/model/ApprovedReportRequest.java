/*
 * Carries one report record through Gson, binding each field to the snake_case JSON key in its
 * @SerializedName. Fields start null, so a key the JSON lacks stays null, and with Gson's default
 * settings null fields are left out when the object is written back.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

public class ApprovedReportRequest {

    /**
     * Boxed so that an absent report_id reads as null rather than 0.
     */
    @SerializedName("report_id")
    private Integer reportId = null;

    @SerializedName("read_link")
    private String readLink = null;

    @SerializedName("upload_link")
    private String uploadLink = null;

    /**
     * Text is kept as received; nothing here decodes it.
     */
    @SerializedName("signed_bytes")
    private String signedBytes = null;

    @SerializedName("created_at")
    private String createdAt = null;

    public Integer getReportId() {
        return reportId;
    }

    public void setReportId(final Integer reportId) {
        this.reportId = reportId;
    }

    public String getReadLink() {
        return readLink;
    }

    public void setReadLink(final String readLink) {
        this.readLink = readLink;
    }

    public String getUploadLink() {
        return uploadLink;
    }

    public void setUploadLink(final String uploadLink) {
        this.uploadLink = uploadLink;
    }

    public String getSignedBytes() {
        return signedBytes;
    }

    public void setSignedBytes(final String signedBytes) {
        this.signedBytes = signedBytes;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
    }
}
