/*
 * Tests the three-page report form (details, location and declaration pages in
 * FillReportActivityNew), the older four-step FillReportActivity with its separate
 * DeclarationActivity, and the video frame pick. prepare sets up the server user and the stored
 * lists, and open reaches the form through the reports screen the way a user would. The instance
 * helpers at, next, fillDetails, declare and cancelReport all act on the shared form field, so a
 * test must assign form before calling them. What the form submits is read back from the report's
 * report_form object on the fake server.
 */
package com.pridalor.nativ.reports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import com.pixplicity.easyprefs.library.*;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.network.*;
import com.pridalor.nativ.framework.session.*;
import com.pridalor.nativ.ui.activities.dialogs.*;
import com.pridalor.nativ.ui.activities.reports.*;
import com.pridalor.nativ.ui.activities.video.VideoActivity;
import com.pridalor.nativ.ui.dialogs.*;
import com.pridalor.nativ.ui.fillreport.*;
import com.pridalor.nativ.ui.fillreport.location.*;
import com.pridalor.nativ.ui.fillreport.location.FillReportLocationFragment;
import com.pridalor.nativ.ui.reports.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The report forms (three-page, and the old four-step one) with the video frame pick. */
@RunWith(RobolectricTestRunner.class)
public class FillReportTest extends ReportsTestBase {
    /**
     * prepare puts this ID number on the user. declare(IDN) is the only declaration value these
     * tests see accepted.
     */
    static final String IDN = "123456782";
    static final Class<FillReportDetailsFragment> DETAILS = FillReportDetailsFragment.class;
    static final Class<FillReportLocationFragment> LOCATION = FillReportLocationFragment.class;
    static final Class<DeclarationFragment> DECLARATION = DeclarationFragment.class;
    FillReportActivityNew form;

    /** A user with an ID number, loaded as at start-up, and a report awaiting its form. */
    static JsonObject prepare(String phone) throws Exception {
        JsonObject report = createReport(token(phone), true);
        server.user(phone).addProperty("idn", IDN);
        // GetMeTask is run with no-op callbacks, as at start-up. The wait that follows is needed
        // because the user id appears only once the task has finished.
        new GetMeTask(u -> { }, () -> { }, () -> { }).execute();
        await(() -> AppSettings.getInstance().getUser().getId() != null);
        // Disqualification reasons are stored as a JSON list. cancelReport picks the second one,
        // so its name is the reason the cancel test expects to be sent.
        Prefs.putString("settings_disqualification_reasons", "[{\"id\":\"1\",\"name\":\"לא רואים\"},{\"id\":\"2\",\"name\":\"אין עבירה\"}]");
        loadLists(id(report));
        return report;
    }

    /** Opens the form from the report's "fill form" button (and waits for its video). */
    static FillReportActivityNew open(JsonObject report, boolean video) {
        ReportsActivity reports = openReports();
        // The pending row's progress_layout is the "fill form" button. The form is built from the
        // intent it started, so it gets the same extras a real start would.
        click(row(reports, PendingReportsFragment.class, id(report)), R.id.progress_layout);
        FillReportActivityNew form = Robolectric.buildActivity(FillReportActivityNew.class,
                shadowOf(reports).getNextStartedActivity()).setup().get();
        // With video true, open waits until the details page hides pb_details. Tests passing false
        // either don't need the video or expect it to be missing.
        if (video) await(() -> in(form, DETAILS, R.id.pb_details).getVisibility() == View.GONE);
        return form;
    }

    /**
     * Finds a view inside the given page of the current form, so form must already be set.
     */
    View at(Class<? extends android.support.v4.app.Fragment> page, int id) {
        return in(form, page, id);
    }

    /** Presses next; returns its toast, if any. */
    String next() {
        // Toasts are reset first so a toast from an earlier step is never returned. A null result
        // means this press showed no toast.
        ShadowToast.reset();
        click(form, R.id.next_btn);
        return ShadowToast.getTextOfLatestToast();
    }

    void knowsDriver(boolean knows) {
        // The overlay on the segment control opens a dialog instead of toggling it. The answer is
        // given with the dialog's agree or disagree button.
        at(DETAILS, R.id.segment_control_overlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(knows ? R.id.agree_btn : R.id.disagree_btn).performClick();
    }

    /**
     * Fills plate, driver answer and description, then presses next. Any field left out stops the
     * page with a toast instead, as the field-check test shows.
     */
    void fillDetails(String plate, boolean knows) {
        set(at(DETAILS, R.id.car_number), plate);
        knowsDriver(knows);
        set(at(DETAILS, R.id.edit_description), "עקף באדום");
        next();
    }

    void declare(String idn) {
        set(at(DECLARATION, R.id.id_edit_text), idn);
        next();
    }

    /** Cancels the report with the second disqualification reason. */
    void cancelReport() {
        at(DETAILS, R.id.cancel_report).performClick();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        row(reasons, 0);
        // Child 1 is the second reason stored by prepare.
        reasons.getChildAt(1).performClick();
        // select_btn sends the cancel with the chosen reason to the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_btn).performClick();
    }

    @Test
    public void formIsFilledOnThreePagesAndSubmitted() throws Exception {
        JsonObject report = prepare("0504000001");
        form = open(report, true);
        // a cancel the server refuses leaves the form to be sent as a report
        String token = SessionManager.getInstance().getToken();
        // With the session expired the server refuses the cancel, and the test waits for its
        // toast. The saved token is then restored, so the rest of the form is sent with a valid
        // session.
        expireSession();
        cancelReport();
        await(() -> "בעיה בשליחה".equals(ShadowToast.getTextOfLatestToast()));
        SessionManager.getInstance().setToken(token);
        set(at(DETAILS, R.id.car_number), "12 345 67");
        // Spaces typed into the plate are dropped: "12 345 67" reads back as "1234567".
        assertEquals("1234567", str(at(DETAILS, R.id.car_number)));
        // The registry lookup fills the subtitle asynchronously, so the test waits for it before
        // reading it.
        await(() -> at(DETAILS, R.id.car_number_subtitle).getVisibility() == View.VISIBLE);
        assertEquals("נתוני מאגר: טויוטה קורולה לבן 2018", str(at(DETAILS, R.id.car_number_subtitle)));
        // Confirms the registry match. fillDetails then retypes the same plate and answers that
        // the driver is not known.
        at(DETAILS, R.id.car_number_radio_btn_yes).performClick();
        fillDetails("1234567", false);
        set(at(LOCATION, R.id.edit_text_city), "חיפה");
        set(at(LOCATION, R.id.edit_text_street), "הרצל");
        next();
        // The declaration page repeats the driver answer given on the details page.
        assertEquals("לא", str(at(DECLARATION, R.id.decelerationKnowDriver)));
        declare(IDN);
        await(form::isFinishing);
        JsonObject sent = report.getAsJsonObject("report_form");
        // Four fields are joined so one assertion checks them all. Both flags are false even
        // though a cancel was attempted, because the refused cancel disqualified nothing.
        assertEquals("1234567 הרצל false false", sent.get("car_num").getAsString() + " "
                + sent.get("road_or_street").getAsString() + " " + sent.get("is_familiar_with_driver").getAsString()
                + " " + sent.get("is_disqualified").getAsString());
    }

    @Test
    public void leavingKeepsADraftThatTheNextOpenRestores() throws Exception {
        JsonObject report = prepare("0504000002");
        form = open(report, true);
        fillDetails("7654321", true);
        set(at(LOCATION, R.id.edit_text_city), "חיפה");
        // Back alone does not finish the form. x_btn is what closes it, and the draft survives the
        // close.
        form.onBackPressed();
        click(form, R.id.x_btn);
        assertTrue(form.isFinishing());

        // Reopening the same report restores the plate, the yes answer and the city from the
        // draft.
        form = open(report, true);
        assertEquals("7654321", str(at(DETAILS, R.id.car_number)));
        assertEquals(R.id.radio_btn_yes, ((RadioGroup) at(DETAILS, R.id.segment_control)).getCheckedRadioButtonId());
        assertEquals("חיפה", str(at(LOCATION, R.id.edit_text_city)));
        // The draft is kept encrypted: the system log shows none of it.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("7654321") || log.msg.contains("חיפה")));
    }

    @Test
    public void cancellingTheReportSendsTheChosenReason() throws Exception {
        JsonObject report = prepare("0504000003");
        form = open(report, true);
        cancelReport();
        await(form::isFinishing);
        JsonObject sent = report.getAsJsonObject("report_form");
        // is_disqualified is joined as a JSON element, not through getAsString, so it prints as
        // true. The reason is the second one prepare stored.
        assertEquals("true אין עבירה", sent.get("is_disqualified") + " " + sent.get("disqualification_reason").getAsString());
    }

    @Test
    public void locationSuggestsCitiesAndTheCitysStreets() throws Exception {
        // video is false: no wait for the video, since only the suggestions are tested here.
        form = open(prepare("0504000004"), false);
        AutoCompleteTextView city = (AutoCompleteTextView) at(LOCATION, R.id.edit_text_city),
                street = (AutoCompleteTextView) at(LOCATION, R.id.edit_text_street);
        // Focus is set before the text so the field offers suggestions. The adapters fill
        // asynchronously, hence the waits.
        city.requestFocus();
        city.setText("חי");
        await(() -> city.getAdapter().getCount() > 0);
        assertEquals("חיפה", city.getAdapter().getItem(0));
        // The full city name is set before typing the street, because the street suggestions are
        // for that city.
        city.setText("חיפה");
        street.requestFocus();
        street.setText("מו");
        await(() -> street.getAdapter().getCount() > 0);
        assertEquals("מוריה", street.getAdapter().getItem(0));
    }

    @Test
    public void videoStillInProcessShowsTheDialogAndCloses() throws Exception {
        JsonObject report = prepare("0504000005");
        // processed_link points to a path with no video behind it. loadLists runs again so the
        // lists carry the changed link before the form opens.
        report.addProperty("processed_link", server.apiEndpoint() + "/no-video.mp4");
        loadLists(id(report));
        form = open(report, false);
        // The in-process dialog appears instead of the video. Confirming it and idling the looper
        // finishes the form.
        await(() -> ShadowDialog.getLatestDialog() instanceof VideoInProcDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachPageChecksItsFieldsAndARefusedSubmissionKeepsTheForm() throws Exception {
        JsonObject report = prepare("0504000006");
        form = open(report, true);
        set(at(DETAILS, R.id.car_number), "12");
        // Each press shows the next missing item in order: a plate under 3 characters, then the
        // driver answer, then the description.
        assertEquals("יש להזין לפחות 3 תווים בלוחית הזיהוי", next());
        set(at(DETAILS, R.id.car_number), "99999");
        assertEquals("אנא ציין אם הנך מכיר את הנהג", next());
        knowsDriver(true);
        assertEquals("אנא הזן תיאור עבירה", next());
        // a plate unknown to the registry
        await(() -> at(DETAILS, R.id.car_number_subtitle).getVisibility() == View.VISIBLE);
        // The text shown for a plate the registry lacks. The yes/no registry confirmation stays
        // hidden for it.
        assertEquals("מספר רישוי לא נמצא אנא המשך במילוי הטופס", str(at(DETAILS, R.id.car_number_subtitle)));
        assertEquals(View.GONE, at(DETAILS, R.id.car_number_segment_control_layout).getVisibility());
        fillDetails("99999", true);

        set(at(LOCATION, R.id.edit_text_city), "חיפה");
        // A city alone does not pass the location page. Switching to outside the city still needs
        // a road before the page moves on.
        assertEquals("מלא/י פרטי מיקום", next());
        at(LOCATION, R.id.radio_btn_outside_the_city).performClick();
        assertEquals("מלא/י פרטי מיקום", next());
        set(at(LOCATION, R.id.edit_text_road), "כביש 6");
        next();

        // 123456789 and 000000018 draw two different errors in idn_error. Only IDN lets the form
        // go on to submission.
        declare("123456789");
        assertEquals("תעודת הזהות שהזנת לא תקינה", str(at(DECLARATION, R.id.idn_error)));
        declare("000000018");
        assertEquals("תעודת הזהות שהזנת שגויה", str(at(DECLARATION, R.id.idn_error)));
        // With the session expired the submission is refused. A one-button dialog shows and no
        // report_form reaches the server.
        expireSession();
        declare(IDN);
        await(() -> ShadowDialog.getLatestDialog() instanceof OneButtonDialog);
        assertNull(report.get("report_form"));
    }

    /**
     * The current pager index of the old four-step form.
     */
    static int page(FillReportActivity form) {
        return ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem();
    }

    /** Presses next until the pager moves on (the focus walks through the page's fields first). */
    static void nextStep(FillReportActivity form) {
        int from = page(form);
        // Presses next at most four times, stopping as soon as the page changes or the form
        // finishes. If four presses don't move it, the caller sees the same page.
        for (int i = 0; i < 4 && page(form) == from && !form.isFinishing(); i++) click(form, R.id.next_btn);
    }

    @Test
    public void fourStepsThenTheDeclarationSendTheForm() throws Exception {
        JsonObject report = prepare("0506000001");
        // Violation types are stored as a JSON list. The checkbox of list child 1 selects the type
        // with id "3", which is the violation_type expected in the sent form.
        Prefs.putString("settings_violation_types", "[{\"id\":\"1\",\"name\":\"רמזור\"},{\"id\":\"3\",\"name\":\"עקיפה\"}]");
        Intent intent = new Intent().putExtra("id", "" + id(report)).putExtra("thumbnail", "t").putExtra("video_link", "v")
                .putExtra("created_at", report.get("created_at").getAsString());
        // recreated by the system: the pager gives back the pages it kept
        FillReportActivity form = Robolectric.buildActivity(FillReportActivity.class, intent).setup().recreate().get();
        // All three yes layouts on the yes/no page are answered before the first step.
        for (int id : new int[]{R.id.ques1_checkbox_yes_layout, R.id.ques2_checkbox_yes_layout, R.id.ques3_checkbox_yes_layout}) {
            in(form, FillReportYesNoFragment.class, id).performClick();
        }
        nextStep(form);
        set(in(form, CarDetailsFragment.class, R.id.car_number), "7654321");
        ((Spinner) in(form, CarDetailsFragment.class, R.id.car_model)).setSelection(1);
        ((Spinner) in(form, CarDetailsFragment.class, R.id.car_color)).setSelection(2);
        nextStep(form);
        set(in(form, com.pridalor.nativ.ui.fillreport.FillReportLocationFragment.class, R.id.city), "רמת גן");
        nextStep(form);
        assertEquals(0, page(form));
        in(form, ViolationDetailsFragment.class, R.id.violation_type).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = types.findViewById(R.id.list_view);
        row(list, 0);
        // Ticks the second type, id "3"; select_btn then closes the dialog with it.
        click(list.getChildAt(1), R.id.checkbox);
        types.findViewById(R.id.select_btn).performClick();
        nextStep(form);
        // The last step finishes this activity and starts DeclarationActivity, which is also built
        // through recreate.
        assertTrue(form.isFinishing());

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(DeclarationActivity.class.getName(), next.getComponent().getClassName());
        DeclarationActivity declaration = Robolectric.buildActivity(DeclarationActivity.class, next).setup().recreate().get();
        set(declaration.findViewById(R.id.id_edit_text), IDN);
        click(declaration, R.id.send_btn);
        await(declaration::isFinishing);
        JsonObject sent = report.getAsJsonObject("report_form");
        assertEquals("7654321 רמת גן 3", sent.get("car_num").getAsString() + " " + sent.get("city").getAsString()
                + " " + sent.get("violation_type").getAsString());
    }

    @Test
    public void framePickedInTheVideoScreenReplacesTheFormThumbnail() throws Exception {
        FillReportActivityNew form = open(prepare("0506000002"), true);
        // Tapping the thumbnail starts the video screen for a result. Its path extra names the
        // video, and the shadow metadata gives it a 64 by 48 size.
        in(form, DETAILS, R.id.report_video_thumbnail).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        DataSource video = DataSource.toDataSource(request.intent.getStringExtra("path"));
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, request.intent).setup().get();
        // the window gives the player's view its surface (no hardware rendering here)
        ((TextureView) player.findViewById(R.id.small_view)).setSurfaceTexture(new SurfaceTexture(false));
        // Back on the player leaves result code 155. The result is then handed to the form by hand
        // through receiveResult.
        player.onBackPressed();
        assertEquals(155, shadowOf(player).getResultCode());
        shadowOf(form).receiveResult(request.intent, 155, shadowOf(player).getResultIntent());
        // Once the result arrives, the form shows the tutorial text and hides the play button.
        assertEquals(View.VISIBLE, in(form, DETAILS, R.id.report_video_tutorial_text).getVisibility());
        assertEquals(View.GONE, in(form, DETAILS, R.id.report_video_play).getVisibility());
    }
}
