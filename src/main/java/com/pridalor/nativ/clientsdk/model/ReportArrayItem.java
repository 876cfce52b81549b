/*
 * Models one element of a report list for Gson. It uses the same JSON keys as Report but its own
 * nested types, ReportArrayItemReportForm and ReportArrayItemUserMessagesItem, so a
 * ReportArrayItem cannot stand in for a Report without copying fields across. Gson sets the fields
 * by reflection, and each starts null, so any key the element lacks stays null. The boxed id, flag
 * and coordinate types hold that null instead of defaulting to 0 or false. The accessors store and
 * return references as they are, with no validation.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class ReportArrayItem {

    @SerializedName("id")
    private Integer id = null;

    /**
     * Raw CSV text; no parsing happens in this class.
     */
    @SerializedName("form_changes_csv")
    private String formChangesCsv = null;

    /**
     * Kept as the string the JSON held; no date parsing or format check is done.
     */
    @SerializedName("last_changes_approval_date")
    private String lastChangesApprovalDate = null;

    /**
     * Plain string; any status text is accepted unchanged.
     */
    @SerializedName("status")
    private String status = null;

    @SerializedName("letter_type")
    private String letterType = null;

    /**
     * Null when the element has no parent_report_id, which the boxed type lets callers tell apart
     * from 0.
     */
    @SerializedName("parent_report_id")
    private Integer parentReportId = null;

    /**
     * Nullable Boolean; test it with Boolean.TRUE.equals(...) rather than unboxing, which throws
     * on null.
     */
    @SerializedName("is_favorite")
    private Boolean isFavorite = null;

    @SerializedName("is_hidden")
    private Boolean isHidden = null;

    @SerializedName("file_proc_status")
    private String fileProcStatus = null;

    @SerializedName("processed_link")
    private String processedLink = null;

    @SerializedName("thumbnail_link")
    private String thumbnailLink = null;

    /**
     * Timestamp left as text, like lastChangesApprovalDate.
     */
    @SerializedName("created_at")
    private String createdAt = null;

    /**
     * BigDecimal keeps the coordinate's decimal digits exactly as written in the JSON.
     */
    @SerializedName("lat_to_display")
    private BigDecimal latToDisplay = null;

    @SerializedName("lng_to_display")
    private BigDecimal lngToDisplay = null;

    @SerializedName("report_form")
    private ReportArrayItemReportForm reportForm = null;

    /**
     * Null, not empty, when user_messages is missing from the element.
     */
    @SerializedName("user_messages")
    private List<ReportArrayItemUserMessagesItem> userMessages = null;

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
     * Get isFavorite
     *
     * @return isFavorite
     **/

    public Boolean getIsFavorite() {
        // Returns null when is_favorite was absent or null in the JSON.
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
        // May be null independently of lngToDisplay.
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

    public ReportArrayItemReportForm getReportForm() {
        // Hands back the nested form object itself, not a copy.
        return reportForm;
    }

    public void setReportForm(final ReportArrayItemReportForm reportForm) {
        this.reportForm = reportForm;
    }


    /**
     * Get userMessages
     *
     * @return userMessages
     **/

    public List<ReportArrayItemUserMessagesItem> getUserMessages() {
        // Returns the stored list directly, so edits through it change this item.
        return userMessages;
    }

    /**
     * Stores the passed list reference; null clears the messages.
     */
    public void setUserMessages(final List<ReportArrayItemUserMessagesItem> userMessages) {
        this.userMessages = userMessages;
    }
}
