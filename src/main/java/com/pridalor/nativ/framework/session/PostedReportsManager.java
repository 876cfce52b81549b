/*
 * Keeps the user's posted reports in a process-wide singleton: reports submitted from this device,
 * keyed by report id with an upload progress value, and server reports split by loadReports into
 * approved, pending and expired lists. refreshPostedReports fetches page "0" from the server,
 * reloads the lists and broadcasts "upload_proc_prog" with refresh_all so listeners redraw.
 * loadReports consults the submitted map, so local submissions change which server reports count
 * as approved. getAllPostedItems merges local submissions with expired server items into one list,
 * newest first.
 */
package com.pridalor.nativ.framework.session;

import android.content.Intent;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.clientsdk.model.ApprovedReportRequest;
import com.pridalor.nativ.clientsdk.model.ReportArray;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.UserReportsPaginationTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PostedReportsManager {
    private static PostedReportsManager instance;

    /**
     * Local record of a submitted report; progress stays -1 until setReportProgress changes it,
     * and markUploaded sets 100.
     */
    public class PostedReport {
        private ApprovedReportRequest request;
        private int progress = -1;

        private Date submittedDate;

        public ApprovedReportRequest getRequest() {
            return request;
        }

        public void setRequest(ApprovedReportRequest request) {
            this.request = request;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public Date getSubmittedDate() {
            return submittedDate;
        }

        public void setSubmittedDate(Date submittedDate) {
            this.submittedDate = submittedDate;
        }
    }

    /**
     * Report id to local record; adding a report whose id is already present replaces the earlier
     * record.
     */
    HashMap<Integer, PostedReport> submittedReports;

    private ArrayList<ReportArrayItem> approvedItems = new ArrayList<>();
    private ArrayList<ReportArrayItem> pendingItems = new ArrayList<>();

    private ArrayList<ReportArrayItem> expiredItems = new ArrayList<>();

    public static PostedReportsManager getInstance() {
        if (instance == null) {
            instance = new PostedReportsManager();

        }
        return instance;
    }

    private PostedReportsManager() {
        submittedReports = new HashMap<>();
    }

    public HashMap<Integer, PostedReport> getSubmittedReports() {
        if (this.submittedReports != null) {
            return submittedReports;
        }

        return null;
    }

    /**
     * Stamps the current time, which getAllPostedItems later uses for sorting. A null request
     * throws here.
     */
    public void addSubmittedReport(ApprovedReportRequest request) {
        PostedReport report = new PostedReport();
        report.setRequest(request);
        report.setSubmittedDate(new Date());
        submittedReports.put(report.getRequest().getReportId(), report);
    }

    /**
     * Unknown ids are ignored, so progress for a report not added first is dropped.
     */
    public void setReportProgress(int reportId, int progress) {
        if (submittedReports.containsKey(reportId)) {
            PostedReport report = submittedReports.get(reportId);
            report.setProgress(progress);
        }
    }

    /**
     * Upload finished: the entry stays listed with full progress.
     */
    public void markUploaded(Integer reportId) {
        setReportProgress(reportId, 100);
    }

    public PostedReport getSubmittedReport(int reportId) {
        return submittedReports.get(reportId);
    }

    public int getSubmittedCount() {
        return submittedReports != null ? submittedReports.size() : 0;
    }

    /**
     * The result mixes PostedReport and ReportArrayItem objects, so callers must check each
     * entry's type. Approved and pending server items are not included.
     */
    public ArrayList<Object> getAllPostedItems() {
        ArrayList<Object> allData = new ArrayList<>();

        allData.addAll(submittedReports.values());
        allData.addAll(this.getExpiredItems());

        Collections.sort(allData, new Comparator<Object>() {
            @Override
            public int compare(final Object object1, final Object object2) {
                // Null entries compare as equal to anything.
                if (object2 == null ||
                        object1 == null)
                    return 0;

                // A timestamp that fails to parse counts as time 0 and sorts last; an object of
                // neither type takes the current time. Example: left at 10000 ms, right at 20000
                // ms gives Long.compare(20000, 10000) = 1, so the left item goes after the right
                // one.
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date lDate = new Date();
                try {
                    if (object1 instanceof ReportArrayItem) {
                        lDate = simpleDate.parse(((ReportArrayItem)object1).getCreatedAt());
                    } else if (object1 instanceof PostedReport) {
                        lDate = ((PostedReport) object1).getSubmittedDate();
                    }
                } catch (ParseException e) {
                    if (e != null) {
                        AppLogger.errorSafe("PostedReportsAdapter", e.getMessage());
                        e.printStackTrace();
                    }
                    lDate = new Date(0);
                }

                Date rDate = new Date();
                try {
                    if (object2 instanceof ReportArrayItem) {
                        rDate = simpleDate.parse(((ReportArrayItem)object2).getCreatedAt());
                    } else if (object2 instanceof PostedReport) {
                        rDate = ((PostedReport) object2).getSubmittedDate();
                    }
                } catch (ParseException e) {
                    if (e != null) {
                        AppLogger.errorSafe("PostedReportsAdapter", e.getMessage());
                        e.printStackTrace();
                    }
                    rDate = new Date(0);
                }

                // newest first
                return Long.compare(rDate.getTime(), lDate.getTime());
            }
        });

        return allData;
    }

    public ArrayList<ReportArrayItem> getExpiredItems() {
        return expiredItems;
    }

    /**
     * Rebuilds all three lists from scratch, so items from an earlier call are dropped. Items with
     * a null status are skipped.
     */
    public void loadReports(ReportArray items) {
        pendingItems.clear();
        approvedItems.clear();
        expiredItems.clear();

        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

        for (ReportArrayItem report : items) {

            if (report.getStatus() != null) {
                Date createdAtDate = null;
                try {
                    // An unparseable timestamp leaves createdAtDate null, so that item can never
                    // be classed as expired.
                    createdAtDate = simpleDate.parse(report.getCreatedAt());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Status "0" or "1" created more than 2 hours (7200000 ms) ago is expired, and
                // hidden ones are left out. Example: created 3 hours ago means now minus 7200000
                // ms is still after the creation time, so it is expired.
                if ((report.getStatus().equals("1") || report.getStatus().equals("0")) && createdAtDate != null
                        && new Date().getTime() - (2 * 60 * 60 * 1000) > createdAtDate.getTime()) {
                    // Expired
                    if (!report.getIsHidden()) {
                        expiredItems.add(report);
                    }

                } else if (report.getStatus().equals("2")
                        || report.getStatus().equals("1")
                        || (report.getStatus().equals("0")
                        && submittedReports.containsKey(report.getId()))) { // status "0" only counts when submitted from this device
                    // approved
                    approvedItems.add(report);
                } else if (!report.getStatus().equals("0")) {
                    // Every other status lands here; a recent status "0" not submitted from this
                    // device is dropped.
                    pendingItems.add(report);
                }
            }
        }
    }

    /**
     * Hidden items are included here, unlike in getPendingItems.
     */
    public ArrayList<ReportArrayItem> getApprovedItems() {
        return approvedItems;
    }

    /**
     * Returns a new filtered list on each call, so edits to it do not reach the stored pending
     * list.
     */
    public ArrayList<ReportArrayItem> getPendingItems() {
        if (pendingItems == null)
            return new ArrayList<>();

        ArrayList<ReportArrayItem> visiblePendingItems = new ArrayList<>();

        if (pendingItems.size() > 0) {
            for (ReportArrayItem item : pendingItems) {
                if (!item.getIsHidden())
                    visiblePendingItems.add(item);
            }
        }

        return visiblePendingItems;
    }

    public void removeSubmittedReport(Integer reportId) {
        submittedReports.remove(reportId);
    }

    /**
     * On failure the lists stay as they were and only a debug line is logged.
     */
    public void refreshPostedReports() {
        new UserReportsPaginationTask("0", new ResultCallback<ReportArray>() {
            @Override
            public void onResult(ReportArray reports) {

                PostedReportsManager.this.loadReports(reports);

                Intent uploadIntent = new Intent("upload_proc_prog");
                uploadIntent.putExtra("refresh_all", true);
                // Only receivers holding that permission get the broadcast.
                NativApplication.getAppContext().sendBroadcast(uploadIntent, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION");
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                AppLogger.debug("wowUpload", "refreshPostedReports()");
            }
        }).execute();
    }

    /**
     * Searches the full pending list, hidden items included; returns null when no id matches.
     */
    public ReportArrayItem findPendingItem(int reportId) {
        for (ReportArrayItem pendingItem : this.pendingItems) {
            if (pendingItem.getId() == reportId) {
                return pendingItem;
            }
        }

        return null;
    }
}
