/*
 * Hosts the main capture screen: each resume swaps a fresh MainFragment into R.id.frg, and the
 * activity does its work around that fragment's lifecycle. Launch extras can send the user
 * straight to the reports list or to a pending report. A Timer asks for a location fix once a
 * minute while VideoRecordingUIFragment.recordingState is 1, and a receiver registered between
 * onResume and onPause stores upload progress. A dialog follows whether location is enabled. Key
 * events are debounced and, with remote-button mode on, keys from a named Bluetooth device are
 * mapped onto on-screen buttons. New intents with two custom schemes open a support email or a
 * group page.
 */
package com.pridalor.nativ.ui.activities.video;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.LocationTracker;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.SoundPlayer;
import com.pridalor.nativ.storage.StorageUtil;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.reports.ReportDetailsActivityV2;
import com.pridalor.nativ.ui.activities.reports.ReportsActivity;
import com.pridalor.nativ.ui.capture.main.MainFragment;
import com.pridalor.nativ.ui.capture.main.VideoRecordingUIFragment;
import com.pridalor.nativ.ui.dialogs.ConnectDialog;
import com.pridalor.nativ.ui.dialogs.UploadsDialog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    private ConnectDialog dialog;
    private UploadsDialog progressView;
    public static boolean bluetoothEnabled = false;
    public static boolean uploadInProgress = false;
    private MainFragment mainFragment;

    private Timer timer;
    /**
     * Time in ms of the last key event that dispatchKeyEvent accepted; the initial 0 lets the
     * first key through.
     */
    private long lastKeyTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        StorageUtil.ensureStorageDir();
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_holder);

        // The AWAITING_FORM action takes precedence, so a linkable_id sent with it is ignored;
        // startWithLinkedId can send both extras.
        String clientAction = getIntent().getStringExtra("client_action");
        if (!TextUtils.isEmpty(clientAction) && clientAction.equals("AWAITING_FORM"))
            startActivity(new Intent(this, ReportsActivity.class).putExtra("redirectToWaiting", true));
        else {
            String linkableId = getIntent().getStringExtra("linkable_id");
            if (linkableId != null && !linkableId.isEmpty())
                openLinkedReport(linkableId);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The first run fires immediately, and later runs follow every 60 000 ms. onStop cancels
        // the timer, so each start schedules it again.
        startPeriodicSync();
    }

    private void startPeriodicSync() {

        // A fresh Timer is made after each stop because onStop cancels it and nulls the field, and
        // a cancelled Timer accepts no new tasks.
        if (timer == null)
            timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread, and requests a fix only
                // while recordingState is 1.
                if (VideoRecordingUIFragment.recordingState == 1)
                    LocationTracker.getInstance().requestLocation(MainActivity.this, true);
            }
        };


        timer.scheduleAtFixedRate(timerTask, new Date(), 60 * 1000);
    }

    /**
     * Opens the report only if PostedReportsManager still holds it as a pending item; otherwise
     * nothing happens.
     */
    private void openLinkedReport(String linkableId) {
        // linkableId must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException.
        ReportArrayItem reportItem = PostedReportsManager.getInstance().findPendingItem(Integer.valueOf(linkableId));
        if (reportItem != null)
            ReportDetailsActivityV2.startActivity(this, reportItem.getId(), reportItem.getThumbnailLink(), reportItem.getProcessedLink(), true);
    }

    @Override
    public void onStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            Log.d("wowMain", "trimCache");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wowMain", "onDestroy fail");
        }
        super.onStop();
    }

    /**
     * Both launchers start cls, which need not be MainActivity, with no transition animation;
     * onCreate reads client_action and linkable_id from these extras.
     */
    public static void startWithAction(final String action, Activity a, Class<?> cls) {
        Intent mainActivityIntent = new Intent(a, cls);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainActivityIntent.putExtra("client_action", action);
        a.startActivity(mainActivityIntent);
    }

    public static void startWithLinkedId(final String action, String linkableId, Activity a, Class<?> cls) {
        Intent mainActivityIntent = new Intent(a, cls);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainActivityIntent.putExtra("linkable_id", linkableId);
        mainActivityIntent.putExtra("client_action", action);
        a.startActivity(mainActivityIntent);
    }

    @Override
    public void onPause() {
        try {

            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so a pause without a matching registration is only logged.
            unregisterReceiver(receiver);
        } catch (Exception e) {

            Log.d("wowMain", "unregistered receiver exception");

        }

        Log.d("wowBT", "MainActivity onPause!");
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on only when the device has an adapter, remote-button mode is on and
        // the adapter is off.
        if (btAdapter != null && !btAdapter.isEnabled() && AppSettings.getInstance().isRemoteBluetoothOn()) {
            Log.d("wowBT", "BluetoothAdapter Enabled!");
            btAdapter.enable();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upload_proc_prog");
        // Only broadcasts from senders holding this permission are delivered; onPause removes this
        // registration.
        registerReceiver(receiver, intentFilter, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION", null);
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null && !btAdapter.isEnabled() && AppSettings.getInstance().isRemoteBluetoothOn()) {
            Log.d("wowBT", "BluetoothAdapter Enabled!");
            btAdapter.enable();
        }

        // Checked on every resume, so on return from location settings the dialog is shown or
        // dismissed to match.
        updateLocationDialog();
        // A new MainFragment is built on every resume and replaces the one already in R.id.frg.
        mainFragment = new MainFragment();

        loadFragment(mainFragment, R.id.frg);
        // The old fragment goes now, so only the new one resumes (and may show the pending-uploads dialog).
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Does the same swap as onResume, but leaves the transaction to run asynchronously.
     */
    public void showMainFragment() {
        mainFragment = new MainFragment();
        loadFragment(mainFragment, R.id.frg);
    }

    /**
     * The dialog is created once and reused; it shows only while location is off and is dismissed
     * once location is on.
     */
    private void updateLocationDialog() {
        if (LocationTracker.getInstance().isLocationEnabled()) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } else {
            if (dialog == null)
                dialog = new ConnectDialog(this);
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Handles upload_proc_prog broadcasts. A show_dialog extra takes precedence: when it is true
     * ReportsActivity opens, and when it is false nothing happens, even if id and progress are
     * present. Otherwise both id and progress must be present; the report's progress is stored and
     * an open progressView redraws from it.
     */
    public class UploadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("show_dialog")) {
                boolean show = intent.getBooleanExtra("show_dialog", false);
                if (show)
                    startActivity(new Intent(MainActivity.this, ReportsActivity.class));
            } else if (intent.hasExtra("id") && intent.hasExtra("progress")) {
                int id = intent.getIntExtra("id", 0);
                int progress = intent.getIntExtra("progress", 0);
                PostedReportsManager.getInstance().setReportProgress(id, progress);
                if(progressView != null)
                    progressView.initViews();
            }

        }
    }

    /**
     * Kept in a field so that onPause unregisters the same instance that onResume registered.
     */
    UploadProgressReceiver receiver = new UploadProgressReceiver();

    @Override
    public void onBackPressed() {
        // Back reaches the default handling only when a MainFragment exists and does not allow its
        // empty state; otherwise the press is swallowed.
        if (mainFragment != null && !mainFragment.allowsEmptyState()) {
            super.onBackPressed();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back goes through onBackPressed instead of super, once per press (on the up event), and
        // is reported as not consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                onBackPressed();
            return false;
        } else if (mainFragment instanceof MainFragment) {
            // mainFragment instanceof MainFragment is true whenever mainFragment is non-null, so
            // this branch runs once onResume has set the field.
            Log.d("wowBT", "dispatch on MainFragment!!!");
            // Debounce: a key within 1000 ms of the last accepted one is dropped and reported as
            // unconsumed. For example, a down event at 5000 is accepted and lastKeyTime becomes
            // 5000; its up event at 5100 gives 4100 <= 5000 and is dropped, so a press acts once,
            // on its down event.
            long keyTime = new Date().getTime();
            if (keyTime - 1000 <= lastKeyTime) {
                Log.d("wowBT", "bt twice clicked! -> now: " + keyTime + ", last: " + lastKeyTime);
                return false;
            }
            lastKeyTime = keyTime;
            // With remote-button mode off, accepted keys go to normal dispatch.
            if (!AppSettings.getInstance().isRemoteBluetoothOn()) {
                return super.dispatchKeyEvent(event);
            } else if (event.getDevice().getName().equals(AppSettings.getInstance().getBtActionName())) {
                // Only the configured button acts. The view clicked depends on recordingState, and
                // each branch also needs that view to be in the current layout.
                if (event.getKeyCode() == AppSettings.getInstance().getBtActionButton()) {

                    if (VideoRecordingUIFragment.recordingState == 1 && findViewById(R.id.reportLayout) != null) {
                        Log.d("wowBT", "BT stop record");
                        findViewById(R.id.reportLayout).performClick();
                        return true;
                    } else if (VideoRecordingUIFragment.recordingState == 2 && findViewById(R.id.reportLayout) != null) {
                        Log.d("wowBT", "cancel report");
                        findViewById(R.id.reportLayout).performClick();
                        return true;
                    } else if (VideoRecordingUIFragment.recordingState == 3 && findViewById(R.id.stopRecordBtn) != null) {
                        Log.d("wowBT", "BT start report");
                        findViewById(R.id.stopRecordBtn).performClick();
                        return true;
                    }

                }
                // Any other key from the configured device is still consumed, and so is the button
                // when no state branch finds its view.
                return true;

            }
            return true;

        }
        Log.d("wowBT", "dispatch on Fragment!!!");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("wow", "onWindowFocusChanged!!!");
        // When the cancel-mute setting is on, system sounds are left as they are.
        if (AppSettings.getInstance().isCancelMuteSoundOn())
            return;
        // System sounds are muted while this window has focus and unmuted when focus moves away,
        // for example to a dialog or another app.
        if (hasFocus) {
            SoundPlayer.muteSystemSounds(this);
        } else {
            SoundPlayer.unmuteSystemSounds(this);
        }

    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        // The mail_support and facebook_support schemes are matched ignoring case; any other
        // intent goes to the default handling.
        if (newIntent.getScheme() != null && newIntent.getScheme().equalsIgnoreCase("mail_support")) {
            sendSupportEmail();
        } else if (newIntent.getScheme() != null && newIntent.getScheme().equalsIgnoreCase("facebook_support")) {
            openFacebookGroup();
        } else super.onNewIntent(newIntent);

    }

    private void openFacebookGroup(){
        // If launching the https page throws, for example because no app handles it, the
        // app-scheme URI for the same group is tried; a failure there is not caught.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/groups/100000000000000")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/100000000000000")));
        }
    }

    private void sendSupportEmail(){
        // ACTION_SENDTO with a mailto URI limits the targets to email apps, and the chooser asks
        // the user to pick one every time.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@helpdesk.example", null));

        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
