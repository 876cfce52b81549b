/*
 * Exercises MainActivity under Robolectric through the helpers it inherits, with its own phone
 * number in each test. A signed-in member starts recording at once; a member whose server status
 * is 0 sees a notice with support links instead of the controls; a report awaiting its form brings
 * up the pending-uploads dialog when the user returns; and the ringing, offhook and idle phone
 * states in turn start MainActivity again.
 */
package com.pridalor.nativ.mainscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.broadcast.PhonecallReceiver;
import com.pridalor.nativ.ui.activities.reports.*;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.PendingUploadsDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** MainActivity: who may record, the push routes, the pending-uploads dialog, call end. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreenSupport {

    @Test
    public void activeUserRecordsAtStart() throws Exception {
        MainActivity main = recording("0531000001");
        assertTrue(shown(main, R.id.report_btn) && shown(main, R.id.reportLayout));
        assertFalse(shown(main, R.id.unauthorized_user_text));
        // The record button's label is the stop label, which shows that recording is under way.
        assertEquals("הפסק צילום", text(main, R.id.stopRecordBtn));
    }

    @Test
    public void recordsOnADeviceWithoutBluetooth() throws Exception {
        // The shadow reports no Bluetooth adapter, yet the screen must still record and get
        // through a pause and resume.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = recording("0531000006");
        controllerOf(main).pause().resume();
        // Right after the resume the button shows the start label again. Recording resumes only
        // after the 5-second delay that RecordingTest checks.
        assertEquals("התחל צילום", text(main, R.id.stopRecordBtn));
    }

    @Test
    public void pendingReportsOfferedOnReturn() throws Exception {
        report(member("0531000005"), "2");  // awaits its form
        MainActivity main = launch(new Intent());
        awaitState(1);
        controllerOf(main).pause().resume();  // the user comes back from another screen
        // The dialog is not checked right after the resume; the test polls until it becomes the
        // latest dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof PendingUploadsDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.uploads_btn).performClick();
        Intent next = nextScreen(main, ReportsActivity.class);
        // The reports screen must open on its waiting tab, which the dialog's uploads button asks
        // for with the redirectToWaiting extra.
        assertTrue(next.getBooleanExtra("redirectToWaiting", false));
    }

    @Test
    public void callEndBringsMainBack() {
        // the system makes a new receiver for each broadcast to a manifest receiver
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            // Each state goes to a new PhonecallReceiver instance. Anything the receiver must
            // remember between ringing, offhook and idle therefore has to live outside the
            // instance.
            new PhonecallReceiver().onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        }
        // The receiver starts the activity from the application context, so the start is read from
        // the application's shadow and not from an activity's.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inactiveUserGetsANoticeWithSupportLinksInsteadOfControls() throws Exception {
        // Setting status 0 on the server's record makes this member an inactive user.
        member("0531000002").addProperty("status", 0);
        MainActivity main = launch(new Intent());
        // Half a second passes so that the member's status can reach the screen before its views
        // are checked.
        pass(500);
        assertTrue(shown(main, R.id.unauthorized_user_text));
        assertFalse(shown(main, R.id.report_btn) || shown(main, R.id.stopRecordLayout));
        TextView notice = main.findViewById(R.id.unauthorized_user_title);
        // The test relies on the first URL span being the mail link and the second being the group
        // link.
        URLSpan[] links = ((Spanned) notice.getText()).getSpans(0, notice.length(), URLSpan.class);
        links[0].onClick(notice);
        // The intent the screen starts does not itself send mail. It carries the mail intent in
        // EXTRA_INTENT.
        Intent mail = viaViewFilter(main).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a SENDTO intent with a mailto URI, the scheme-specific part is the bare support
        // address.
        assertEquals("support@helpdesk.example", mail.getData().getSchemeSpecificPart());
        links[1].onClick(notice);
        // The group link is opened directly: the intent the screen starts has the https group URI
        // as its data.
        assertTrue(viaViewFilter(main).getData().toString().startsWith("https://www.facebook.com/groups/"));
    }

    /** The link's VIEW intent comes back to the single-top main screen; returns what it opens then. */
    private Intent viaViewFilter(MainActivity main) {
        Intent link = nextStarted(main);
        // Resolving through the package manager proves that the manifest's VIEW filter sends this
        // link back to MainActivity and not to a browser.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // newIntent delivers the link to the running screen, the way a single-top activity that is
        // already on top receives it.
        controllerOf(main).newIntent(link);
        return nextStarted(main);
    }
}
