/*
 * Gson target for one staff message on a report, with the sender's name, the text and the sending
 * time as the server wrote them; all three stay null when their keys are absent, and nothing
 * changes them after parsing.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A message from the staff on a report: the sender's name, the text and when it was sent.
 */
public class ReportArrayItemUserMessagesItem {
    @SerializedName("admin")
    private String admin = null;
    /**
     * Shown as sent; no trimming or length check happens here.
     */
    @SerializedName("body")
    private String body = null;
    /**
     * Kept as the server's text; callers parse it.
     */
    @SerializedName("created_at")
    private String createdAt = null;

    //------------------------------------------------------------------------------------------//
    //-------------------------------- Public methods ------------------------------------------//
    //------------------------------------------------------------------------------------------//

    public String getAdmin() {
        return admin;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
