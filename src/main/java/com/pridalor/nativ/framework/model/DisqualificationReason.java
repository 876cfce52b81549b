/*
 * Id-and-name pair for a disqualification reason, plus one static list for the whole process that
 * addReason fills and clearReasons empties.
 */
package com.pridalor.nativ.framework.model;

import java.util.ArrayList;

public class DisqualificationReason {
    private String reasonId;
    private String reasonName;
    /**
     * Null until the first addReason, so getReasons returns null before then; clearing keeps the
     * same list object, so a list handed out earlier is emptied too.
     */
    private static ArrayList<DisqualificationReason> reasons;
    public DisqualificationReason() {
    }

    public DisqualificationReason(String reasonId, String reasonName) {
        this.reasonId = reasonId;
        this.reasonName = reasonName;
    }

    public String getReasonName() {
        return reasonName;
    }

    public static void addReason(DisqualificationReason reason) {
        if(reasons == null) {
            reasons = new ArrayList<>();
        }

        // contains uses equals, which this class does not override, so only the very same instance
        // is skipped.
        if(!reasons.contains(reason)) {
            reasons.add(reason);
        }
    }

    public static ArrayList<DisqualificationReason> getReasons() {
        return reasons;
    }

    public static void clearReasons() {
        if(reasons != null) {
            reasons.clear();
        }
    }
}
