/*
 * Models one report for Gson, which fills these fields by reflection from the JSON keys named in
 * each @SerializedName and writes them back under the same keys. Every field starts null, so a key
 * missing from the payload leaves null behind. The boxed Integer, Boolean and BigDecimal types
 * keep that null instead of a 0 or false. Nested data arrives as one ReportReportForm and a list
 * of ReportUserMessagesItem. The getters and setters only hand out or replace the stored
 * references, with no checks or conversion.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class Report {

    @SerializedName("id")
    private Integer id = null;

    /**
     * Held as one raw string; nothing in this class splits the CSV into rows or columns.
     */
    @SerializedName("form_changes_csv")
    private String formChangesCsv = null;

    /**
     * Dates stay strings, here and in createdAt, so their format is never checked or parsed on
     * read.
     */
    @SerializedName("last_changes_approval_date")
    private String lastChangesApprovalDate = null;

    /**
     * Null when is_favorite is absent, so unboxing it into a boolean without a check throws
     * NullPointerException.
     */
    @SerializedName("is_favorite")
    private Boolean isFavorite = null;

    @SerializedName("is_hidden")
    private Boolean isHidden = null;

    /**
     * Free text; no enum limits the status values this field accepts.
     */
    @SerializedName("status")
    private String status = null;

    @SerializedName("letter_type")
    private String letterType = null;

    /**
     * Null both when parent_report_id is missing and when the JSON sends an explicit null.
     */
    @SerializedName("parent_report_id")
    private Integer parentReportId = null;

    @SerializedName("file_proc_status")
    private String fileProcStatus = null;

    @SerializedName("processed_link")
    private String processedLink = null;

    @SerializedName("thumbnail_link")
    private String thumbnailLink = null;

    @SerializedName("created_at")
    private String createdAt = null;

    /**
     * BigDecimal takes the JSON number's digits exactly, so 50.4501 stays 50.4501 with no double
     * rounding.
     */
    @SerializedName("lat_to_display")
    private BigDecimal latToDisplay = null;

    @SerializedName("lng_to_display")
    private BigDecimal lngToDisplay = null;

    @SerializedName("report_form")
    private ReportReportForm reportForm = null;

    /**
     * Stays null, not an empty list, when user_messages is absent.
     */
    @SerializedName("user_messages")
    private List<ReportUserMessagesItem> userMessages = null;

    /**
     * Get id
     *
     * @return id
     **/

    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }


    /**
     * Get formChangesCsv
     *
     * @return formChangesCsv
     **/

    public String getFormChangesCsv() {
        return formChangesCsv;
    }

    public void setFormChangesCsv(final String formChangesCsv) {
        this.formChangesCsv = formChangesCsv;
    }


    /**
     * Get lastChangesApprovalDate
     *
     * @return lastChangesApprovalDate
     **/

    public String getLastChangesApprovalDate() {
        return lastChangesApprovalDate;
    }

    public void setLastChangesApprovalDate(final String lastChangesApprovalDate) {
        this.lastChangesApprovalDate = lastChangesApprovalDate;
    }


    /**
     * Get isFavorite
     *
     * @return isFavorite
     **/

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(final Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }


    /**
     * Get isHidden
     *
     * @return isHidden
     **/

    public Boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(final Boolean isHidden) {
        this.isHidden = isHidden;
    }


    /**
     * Get status
     *
     * @return status
     **/

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }


    /**
     * Get letterType
     *
     * @return letterType
     **/

    public String getLetterType() {
        return letterType;
    }

    public void setLetterType(final String letterType) {
        this.letterType = letterType;
    }


    /**
     * Get parentReportId
     *
     * @return parentReportId
     **/

    public Integer getParentReportId() {
        return parentReportId;
    }

    public void setParentReportId(final Integer parentReportId) {
        this.parentReportId = parentReportId;
    }


    /**
     * Get fileProcStatus
     *
     * @return fileProcStatus
     **/

    public String getFileProcStatus() {
        return fileProcStatus;
    }

    public void setFileProcStatus(final String fileProcStatus) {
        this.fileProcStatus = fileProcStatus;
    }


    /**
     * Get processedLink
     *
     * @return processedLink
     **/

    public String getProcessedLink() {
        return processedLink;
    }

    public void setProcessedLink(final String processedLink) {
        this.processedLink = processedLink;
    }


    /**
     * Get thumbnailLink
     *
     * @return thumbnailLink
     **/

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public void setThumbnailLink(final String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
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
     * Get latToDisplay
     *
     * @return latToDisplay
     **/

    public BigDecimal getLatToDisplay() {
        // Set independently of lngToDisplay, so one coordinate can be null while the other is
        // present.
        return latToDisplay;
    }

    public void setLatToDisplay(final BigDecimal latToDisplay) {
        this.latToDisplay = latToDisplay;
    }


    /**
     * Get lngToDisplay
     *
     * @return lngToDisplay
     **/

    public BigDecimal getLngToDisplay() {
        return lngToDisplay;
    }

    public void setLngToDisplay(final BigDecimal lngToDisplay) {
        this.lngToDisplay = lngToDisplay;
    }


    /**
     * Get reportForm
     *
     * @return reportForm
     **/

    public ReportReportForm getReportForm() {
        // Returns the nested form itself, so changes made through it alter this report.
        return reportForm;
    }

    public void setReportForm(final ReportReportForm reportForm) {
        this.reportForm = reportForm;
    }


    /**
     * Get userMessages
     *
     * @return userMessages
     **/

    public List<ReportUserMessagesItem> getUserMessages() {
        // Returns the live list; adding or removing items through it changes this report.
        return userMessages;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show up here.
     */
    public void setUserMessages(final List<ReportUserMessagesItem> userMessages) {
        this.userMessages = userMessages;
    }
}
