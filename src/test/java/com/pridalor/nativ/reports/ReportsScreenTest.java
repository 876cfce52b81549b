/*
 * Tests ReportsActivity's tabs (uploading, awaiting form, in process), multi-select hiding, swipe
 * actions and row views, and the paging of ArchivedReportsActivity. Reports are made on the fake
 * server with createReport and inProcess, whose second argument is a status code. Upload rows come
 * from ApprovedReportRequest items added to PostedReportsManager together with progress
 * broadcasts. Tab labels carry counts that are checked as text. Each test sets the activity field
 * before the text and select helpers read it.
 */
package com.pridalor.nativ.reports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;
import com.google.gson.JsonObject;
import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.ApprovedReportRequest;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.ui.adapters.PostedReportsAdapter;
import com.pridalor.nativ.ui.activities.reports.*;
import com.pridalor.nativ.ui.reports.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.Date;

/** The reports screen's tabs, selection and swipe actions, its rows, and the archive. */
@RunWith(RobolectricTestRunner.class)
public class ReportsScreenTest extends ReportsTestBase {
    /**
     * The in-process tab's list is shown by ArchivedReportsFragment.
     */
    static final Class<ArchivedReportsFragment> IN_PROCESS = ArchivedReportsFragment.class;
    ReportsActivity activity;

    String text(int id) {
        return str(activity.findViewById(id));
    }

    @Test
    public void tabsCountReportsFollowUploadsAndFillFormOpensTheForm() throws Exception {
        String token = token("0501000001");
        // The report with status "5" is the one whose row shows the inspector-rejected text on a
        // red_status background.
        JsonObject waiting = createReport(token, true), refused = inProcess(token, "5");
        activity = openReports();
        // refresh_all, sent whenever the lists are loaded again, recounts the tabs
        PostedReportsManager.getInstance().refreshPostedReports();
        await(() -> text(R.id.btn_2).equals("ממתין לטופס (1)"));
        assertEquals("בטיפול (1)", text(R.id.btn_3));
        View row = row(activity, IN_PROCESS, id(refused));
        assertEquals("סטטוס נוכחי נפסל על ידי מפקח", str(row.findViewById(R.id.line2)));
        assertEquals(activity.getResources().getColor(R.color.red_status),
                ((ColorDrawable) row.findViewById(R.id.status_color_view).getBackground()).getColor());

        ListView uploads = (ListView) in(activity, UploadingReportsFragment.class, R.id.list_view);
        // an upload submitted three hours ago shows as failed; a newer one then takes its row
        ApprovedReportRequest stale = new ApprovedReportRequest();
        stale.setReportId(76);
        PostedReportsManager.getInstance().addSubmittedReport(stale);
        PostedReportsManager.getInstance().getSubmittedReport(76).setSubmittedDate(new Date(System.currentTimeMillis() - 3 * 3600_000L));
        // Progress broadcasts carry id and percent and are sent with the app's receive permission.
        activity.sendBroadcast(new Intent("upload_proc_prog").putExtra("id", 76).putExtra("progress", 10),
                "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION");
        idle();
        row(uploads, 0);
        ApprovedReportRequest upload = new ApprovedReportRequest();
        upload.setReportId(77);
        PostedReportsManager.getInstance().addSubmittedReport(upload);
        activity.sendBroadcast(new Intent("upload_proc_prog").putExtra("id", 77).putExtra("progress", 42),
                "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION");
        idle();
        // The uploading tab counts both submitted reports: 2.
        assertEquals("בהעלאה (2)", text(R.id.btn_1));
        row(uploads, 0);
        // Row 0 now shows report 77: 42%, with a visible progress layout and black status text.
        assertEquals("42%", str(uploads.getChildAt(0).findViewById(R.id.progress_text)));
        assertEquals(View.VISIBLE, uploads.getChildAt(0).findViewById(R.id.progress_layout).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.black),
                ((TextView) uploads.getChildAt(0).findViewById(R.id.line2)).getCurrentTextColor());

        // The awaiting report's form button starts FillReportActivityNew.
        click(row(activity, PendingReportsFragment.class, id(waiting)), R.id.progress_layout);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FillReportActivityNew.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Turns on selection mode, then ticks the report's in-process row.
     */
    void select(JsonObject report) {
        click(activity, R.id.btnMultiDelete);
        click(row(activity, IN_PROCESS, id(report)), R.id.main_layout);
    }

    @Test
    public void multiDeleteHidesTheSelectedAndBackClearsASelection() throws Exception {
        String token = token("0501000002");
        JsonObject first = inProcess(token, "4"), second = inProcess(token, "5");
        loadLists(id(first));
        activity = openReports();
        click(activity, R.id.btn_3);
        select(second);
        // Back in selection mode clears the selection and hides the delete button. Once nothing is
        // selected, the second back finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.delete_btn).getVisibility());

        select(first);
        // The delete button's label counts the selected rows: 1 here.
        assertEquals("מחיקה (1)", text(R.id.delete_btn));
        click(activity, R.id.delete_btn);
        // Only the selected report is hidden, and the in-process tab count drops from 2 to 1.
        await(() -> first.get("is_hidden").getAsBoolean());
        assertEquals("בטיפול (1)", text(R.id.btn_3));
        assertFalse(second.get("is_hidden").getAsBoolean());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeActionsFavouriteAndHide() throws Exception {
        String token = token("0501000003");
        JsonObject kept = inProcess(token, "4"), hidden = inProcess(token, "13");
        loadLists(id(kept));
        // a device without Bluetooth
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        activity = openReports();
        com.chauthai.swipereveallayout.SwipeRevealLayout swiped =
                row(activity, IN_PROCESS, id(kept)).findViewById(R.id.item_report_main_layout);
        // The swipe layout is opened before its favourite action is clicked. The other row's hide
        // action is clicked without opening.
        swiped.open(true);
        click(swiped, R.id.item_report_swipe_fav);
        await(() -> kept.get("is_favorite").getAsBoolean());
        click(row(activity, IN_PROCESS, id(hidden)), R.id.item_report_swipe_delete);
        await(() -> hidden.get("is_hidden").getAsBoolean());
        assertEquals("בטיפול (1)", text(R.id.btn_3));
    }

    @Test
    public void archivePagesThroughAllReportsUntilAnEmptyPage() throws Exception {
        String token = token("0501000006");
        JsonObject awaiting = inProcess(token, "2");
        // Eleven reports with status "4", of which only the last is hidden. With the awaiting one
        // that makes 12, more than one page of 10.
        for (int i = 0; i < 11; i++) inProcess(token, "4").addProperty("is_hidden", i == 10);
        ListView list = Robolectric.buildActivity(ArchivedReportsActivity.class).setup().get().findViewById(R.id.list_view);
        // Waits for the first page: an adapter is set and no loading footer remains.
        await(() -> list.getAdapter() != null && list.getFooterViewsCount() == 0);
        // the second page is refused once; showing the list's end again asks for it again
        expireSession();
        // With the session expired, the second page request is refused and the list shows no
        // footer.
        row(list, 0);
        await(() -> list.getFooterViewsCount() == 0);
        com.pridalor.nativ.framework.session.SessionManager.getInstance().setToken(token);
        // pages of 10: showing the list's end asks for the next page, until one is empty
        await(() -> row(list, 0) == null && list.getFooterViewsCount() == 0 && list.getCount() == 12);
        idle();
        row(list, 0);
        // the newest report is hidden: it is listed last, without its hide action
        assertEquals(View.GONE, list.getChildAt(11).findViewById(R.id.item_report_swipe_delete).getVisibility());
        // selection mode left on by the reports screen: a checked row recycled for the report
        // awaiting its form shows that report's form button, unchecked
        PostedReportsAdapter.setSelectionMode(true);
        View checked = list.getChildAt(0);
        click(checked, R.id.main_layout);
        // getView gets the checked row as its convertView and rebinds it to the awaiting report's
        // position.
        View recycled = list.getAdapter().getView(list.getPositionForView(row(list, id(awaiting))), checked, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.progress_layout).getVisibility());
        assertFalse(((CheckBox) recycled.findViewById(R.id.delete_check)).isChecked());
    }
}
