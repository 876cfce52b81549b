/*
 * Sets up one user's reports on the server in each status. It then calls
 * PostedReportsManager.refreshPostedReports and waits for the refresh_all broadcast before reading
 * the approved, pending and expired lists. The first test shows how page 0 is split: status 2 and
 * a status-0 report sent from this device are approved, status 3 is pending, a status-0 report
 * three hours old is expired, and a status-0 report from another device appears in no list. The
 * second test sends hide and favourite flags with ReportPostTask and checks the next refresh.
 */
package com.pridalor.nativ.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.framework.network.ReportPostTask;
import com.pridalor.nativ.framework.session.PostedReportsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job 3: the lists the reports screen shows, built from page 0 and the reports sent from here. */
@RunWith(RobolectricTestRunner.class)
public class ReportListsTest extends PipelineSupport {

    @Test
    public void refreshSplitsPageZeroIntoTheLists() throws Exception {
        // The start intent's SENT_DATA carries the new report's id and its upload url.
        JSONObject sent = sentData(report("0509000201"));
        int sentHere = sent.getInt("id");
        // Putting the zip at the report's url gives the server its upload.
        putZip(sent.getString("url"));
        server.report(sentHere).addProperty("status", "0");  // uploaded, its clip not processed yet
        int awaitingForm = serverReport("2");
        int inTreatment = serverReport("3");
        int expired = serverReport("0");
        server.report(expired).addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                .format(new Date(System.currentTimeMillis() - 3 * 3600 * 1000)));
        serverReport("0");  // sent from another device, its clip not processed yet: in no list

        PostedReportsManager lists = PostedReportsManager.getInstance();
        lists.refreshPostedReports();
        // The broadcast alone is not enough to proceed. The approved list must also hold both
        // reports before the lists are read.
        await(() -> refreshed() && lists.getApprovedItems().size() == 2);

        // The status-2 report comes first and the one sent from here second.
        assertEquals(List.of(awaitingForm, sentHere), ids(lists.getApprovedItems()));
        assertEquals(List.of(inTreatment), ids(lists.getPendingItems()));
        assertEquals(List.of(expired), ids(lists.getExpiredItems()));
        assertEquals(2, lists.getAllPostedItems().size());
        assertEquals(1, lists.getSubmittedCount());
        assertEquals(inTreatment, (int) lists.findPendingItem(inTreatment).getId());
        // findPendingItem searches only the pending list, so an approved report gives null.
        assertNull(lists.findPendingItem(awaitingForm));
    }

    @Test
    public void hiddenReportLeavesThePendingListAndFavouriteIsKept() throws Exception {
        signIn("0509000202");
        int hidden = serverReport("3");
        int favourite = serverReport("4");
        PostedReportsManager lists = PostedReportsManager.getInstance();
        lists.refreshPostedReports();
        await(() -> refreshed() && lists.findPendingItem(hidden) != null);

        ReportArrayItem hiddenItem = lists.findPendingItem(hidden);
        hiddenItem.setIsHidden(true);
        // Each flag change is sent and answered before the next one goes out.
        send(hiddenItem);
        ReportArrayItem favouriteItem = lists.findPendingItem(favourite);
        favouriteItem.setIsFavorite(true);
        send(favouriteItem);
        assertTrue(server.report(hidden).get("is_hidden").getAsBoolean());
        assertTrue(server.report(favourite).get("is_favorite").getAsBoolean());

        // Clearing the broadcasts makes refreshed wait for the next refresh.
        progress.clear();
        lists.refreshPostedReports();
        // A new item instance for the hidden report shows that page 0 was read again.
        await(() -> refreshed() && lists.findPendingItem(hidden) != hiddenItem);  // page 0 read again
        assertEquals(List.of(favourite), ids(lists.getPendingItems()));
        assertTrue(lists.findPendingItem(favourite).getIsFavorite());
        // The hidden report has left getPendingItems, yet findPendingItem still finds it.
        assertNotNull(lists.findPendingItem(hidden));
    }

    /** As the reports list sends a swipe: the item's flags as they now stand. */
    private static void send(ReportArrayItem item) {
        AtomicBoolean answered = new AtomicBoolean();
        // The task takes the id, both flags, a success callback, and a failure callback that fails
        // the test.
        new ReportPostTask(item.getId(), item.getIsFavorite(), item.getIsHidden(), result -> answered.set(true),
                () -> { throw new AssertionError("update refused"); }).execute();
        // Blocks until the server's answer has reached the success callback.
        await(answered::get);
    }

    /**
     * Collects the items' ids in list order, so the assertions also check the order.
     */
    private static List<Integer> ids(List<ReportArrayItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (ReportArrayItem item : items) ids.add(item.getId());
        return ids;
    }
}
