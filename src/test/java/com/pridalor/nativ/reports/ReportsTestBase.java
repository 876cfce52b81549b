/*
 * Builds report fixtures for the report-screen tests by calling the loopback server the way the
 * app does, then drives those screens through Robolectric. createReport is the base step: token
 * signs a phone in, and inProcess and formSent add a status or a sent form on top of a new report.
 * loadLists has to run before a screen that reads PostedReportsManager is opened, and row, set and
 * click then act on its views; idle runs whatever the main looper has queued.
 */
package com.pridalor.nativ.reports;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.*;
import android.view.View;
import android.widget.*;
import com.google.gson.*;
import com.pridalor.nativ.AppTestSupport;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.*;
import com.pridalor.nativ.ui.activities.reports.ReportsActivity;
import com.pridalor.nativ.ui.adapters.PostedReportsAdapter;
import org.junit.Before;
import org.robolectric.*;

/** Reports made on the server over HTTP as the app makes them, and view helpers. */
abstract class ReportsTestBase extends AppTestSupport {

    @Before
    public void grantBroadcastPermission() {
        // the app holds its own broadcast permission (manifest); Robolectric needs it granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION");
        // Selection mode is set through a static call, so it outlives a single test; clearing it
        // before each test keeps one that left it on from changing the next.
        PostedReportsAdapter.setSelectionMode(false);
    }

    /** POST /reports, then (upload) a zip PUT to its link: the report then awaits its form. */
    static JsonObject createReport(String token, boolean upload) throws Exception {
        // The body is empty and all the data rides in the query string; the reply gives report_id
        // and upload_link, and the object returned is the server's record for that id, fetched
        // only after the optional upload.
        JsonObject created = JsonParser.parseString(post("/reports?in_app_token=" + token
                + "&lng=34.78&lat=32.08&file_data_md5=abc", "")).getAsJsonObject();
        if (upload) putZip(created.get("upload_link").getAsString());
        return server.report(created.get("report_id").getAsInt());
    }

    static String token(String phone) throws Exception {
        return signIn(phone).get("in_app_token").getAsString();
    }

    static JsonObject inProcess(String token, String status) throws Exception {
        JsonObject report = createReport(token, true);
        // The status is written straight onto the record rather than reached through server
        // requests.
        report.addProperty("status", status);
        return report;
    }

    /** A report whose form was sent (status 3, a message from the server), with changes marked. */
    static JsonObject formSent(String phone, String changes) throws Exception {
        String token = token(phone);
        JsonObject report = createReport(token, true);
        post("/reports/" + report.get("id") + "/form?in_app_token=" + token,
                "{\"car_num\":\"1234567\",\"is_in_city\":\"true\",\"city\":\"חיפה\",\"road_or_street\":\"הרצל\"}");
        report.addProperty("form_changes_csv", changes);
        return report;
    }

    /** Loads the manager's lists, as the app does before these screens open. */
    static void loadLists(int id) {
        PostedReportsManager.getInstance().refreshPostedReports();
        // Polls until the id is in either the pending lookup or the approved list, so a test never
        // opens a screen before its report is listed.
        await(() -> PostedReportsManager.getInstance().findPendingItem(id) != null
                || PostedReportsManager.getInstance().getApprovedItems().stream().anyMatch(r -> r.getId() == id));
    }

    static ReportsActivity openReports() {
        return Robolectric.buildActivity(ReportsActivity.class).setup().get();
    }

    static void expireSession() {
        SessionManager.getInstance().setToken("expired");
    }

    static int id(JsonObject report) {
        return report.get("id").getAsInt();
    }

    static View row(FragmentActivity activity, Class<? extends Fragment> tab, int id) {
        return row((ListView) in(activity, tab, R.id.list_view), id);
    }

    static void set(View field, String text) {
        ((TextView) field).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
