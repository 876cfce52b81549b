/*
 * Tests ReportDetailsActivityV2 opened from an in-process row, the older ReportDetailsActivity
 * built from its own intent extras, the reply form and SimpleVideoActivity. Both details screens
 * use a ListView whose first item is the header with the action buttons and whose last item is the
 * footer with the form fields. item builds those views straight from the adapter. Each action is
 * checked by its effect on the fake server's report JSON (is_favorite, is_hidden and the
 * changes-approval fields), and expireSession is used to make the server refuse a call.
 */
package com.pridalor.nativ.reports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.SessionManager;
import com.pridalor.nativ.ui.activities.reports.*;
import com.pridalor.nativ.ui.activities.video.*;
import com.pridalor.nativ.ui.dialogs.*;
import com.pridalor.nativ.ui.reports.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Report details (both screens): fields, favourite, hide, video, comment on changes, reply; the video screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailsTest extends ReportsTestBase {
    /**
     * The toast text shown when the server refuses an action.
     */
    static final String REFUSED = "לא ניתן לבצע את הפעולה האחרונה במלואה";

    /** Opens the report's details from its row in the reports screen. */
    static Activity details(JsonObject report) {
        loadLists(id(report));
        ReportsActivity reports = openReports();
        // In-process reports are listed by ArchivedReportsFragment. The row's main_layout must
        // start ReportDetailsActivityV2, which is asserted before the screen is built.
        click(row(reports, ArchivedReportsFragment.class, id(report)), R.id.main_layout);
        Intent intent = shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportDetailsActivityV2.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReportDetailsActivityV2.class, intent).setup().get();
    }

    /** The list's item at a position (from the end if negative): header, messages, footer. */
    static View item(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // Negative positions count from the end: -1 with 5 items gives position 4, the footer.
        return list.getAdapter().getView(position < 0 ? list.getAdapter().getCount() + position : position, null, list);
    }

    static int colour(View field) {
        return ((TextView) field).getCurrentTextColor();
    }

    @Test
    public void detailsMarkChangesAndOfferFavouriteVideoCommentAndHide() throws Exception {
        // formSent's second argument lists the changed fields. City and plate are drawn in
        // very_dark_red; the unchanged street is not.
        JsonObject report = formSent("0503000001", "city,car_num");
        Activity details = details(report);
        View header = item(details, 0), footer = item(details, -1);
        View city = footer.findViewById(R.id.report_details_city);
        assertEquals("חיפה", str(city));
        int red = details.getResources().getColor(R.color.very_dark_red);
        assertEquals(red, colour(city));
        assertEquals(red, colour(footer.findViewById(R.id.report_details_vehicle_number)));
        assertNotEquals(red, colour(footer.findViewById(R.id.report_details_street)));

        View favourite = header.findViewById(R.id.favorite_report_btn);
        String token = SessionManager.getInstance().getToken();
        expireSession();
        // The label changes at once on the click. After the server refuses, the label goes back
        // and the REFUSED toast shows.
        favourite.performClick();
        assertEquals("דיווח מועדף", str(favourite));
        // refused by the server: undone
        await(() -> "סמן/י כמועדף".equals(str(favourite)));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        SessionManager.getInstance().setToken(token);
        favourite.performClick();
        // With the token restored, the server records the favourite.
        await(() -> report.get("is_favorite").getAsBoolean());

        click(header, R.id.report_video_play);
        Intent video = shadowOf(details).getNextStartedActivity();
        assertEquals(SimpleVideoActivity.class.getName(), video.getComponent().getClassName());

        // The comment dialog saves approval status 1 with the typed text and then hides the
        // comment button.
        click(header, R.id.comment_report_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        set(dialog.findViewById(R.id.report_details_approve_changes_desc), "מאשר");
        dialog.findViewById(R.id.txtDialogOneBtnOk).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("1 מאשר", report.get("changes_approval_status").getAsString() + " " + report.get("changes_approval_comment").getAsString());
        assertEquals(View.GONE, header.findViewById(R.id.comment_report_btn).getVisibility());

        // Hiding the report finishes the screen.
        click(header, R.id.delete_report_btn);
        await(details::isFinishing);
        assertTrue(report.get("is_hidden").getAsBoolean());
    }

    @Test
    public void replyToAMessageIsSentAndThanked() throws Exception {
        JsonObject report = formSent("0503000003", "");
        Activity details = details(report);
        // Item 1 is the first message. Its reply button starts ReplayFormActivity, which is built
        // from that intent.
        click(item(details, 1), R.id.replay_btn);
        Activity reply = Robolectric.buildActivity(ReplayFormActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("תודה! הטופס התקבל והדיווח בטיפול.", str(reply.findViewById(R.id.body)));
        set(reply.findViewById(R.id.edit_text), "עקף בפס לבן");
        click(reply, R.id.save_btn);
        await(() -> ShadowDialog.getLatestDialog() instanceof ThanksForReplayDialog);
        // The server's "user-response" feedback holds the report id and the reply text, joined by
        // ": ".
        assertTrue(server.feedback("user-response").contains(id(report) + ": עקף בפס לבן"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(reply.isFinishing());
    }

    @Test
    public void oldDetailsScreenWorksFromItsIntent() throws Exception {
        // car_num and has_multiple_violations are marked changed, so the multiple-cars field gets
        // the same colour as the plate.
        JsonObject report = formSent("0503000004", "car_num,has_multiple_violations");
        report.getAsJsonObject("report_form").addProperty("has_multiple_violations", true);
        // a report without a favourite flag
        report.remove("is_favorite");
        loadLists(id(report));
        // The old screen is given id, thumbnail and video_link extras directly instead of being
        // opened from a row.
        Intent intent = new Intent().putExtra("id", id(report)).putExtra("thumbnail", report.get("thumbnail_link").getAsString())
                .putExtra("video_link", report.get("processed_link").getAsString());
        Activity details = Robolectric.buildActivity(ReportDetailsActivity.class, intent).setup().get();
        View header = item(details, 0), number = item(details, -1).findViewById(R.id.report_details_vehicle_number);
        assertEquals("1234567", str(number));
        assertEquals(colour(number), colour(item(details, -1).findViewById(R.id.report_details_is_multiple_cars)));
        // Unlike V2 after an approval, the old screen shows the comment button here.
        assertEquals(View.VISIBLE, header.findViewById(R.id.comment_report_btn).getVisibility());
        click(header, R.id.favorite_report_btn);
        // has() is checked first because is_favorite was removed, and get would return null until
        // the server sets it.
        await(() -> report.has("is_favorite") && report.get("is_favorite").getAsBoolean());
        click(header, R.id.delete_report_btn);
        await(details::isFinishing);
        assertTrue(report.get("is_hidden").getAsBoolean());
    }

    @Test
    public void buttonsAreIgnoredForAReportNotAmongThePending() throws Exception {
        // The report is never loaded into the local lists. Both screens therefore ignore favourite
        // and hide, and stay open.
        JsonObject report = createReport(token("0503000005"), true);
        for (Class<? extends Activity> screen : java.util.List.of(ReportDetailsActivityV2.class, ReportDetailsActivity.class)) {
            Activity details = Robolectric.buildActivity(screen, new Intent().putExtra("id", id(report))).setup().get();
            click(item(details, 0), R.id.favorite_report_btn);
            click(item(details, 0), R.id.delete_report_btn);
            assertFalse(details.isFinishing());
        }
    }

    @Test
    public void simpleVideoCallsItsCallbackWhenPlaybackEnds() {
        int[] calls = {0};
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The completion listener is called directly, and the count of 1 shows the start callback
        // runs exactly once.
        SimpleVideoActivity.start(caller, "http://127.0.0.1/media/intro.mp4", () -> calls[0]++);
        SimpleVideoActivity activity = Robolectric.buildActivity(SimpleVideoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf((VideoView) activity.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        assertEquals(1, calls[0]);
    }
}
