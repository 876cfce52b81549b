/*
 * Exercises the side menu's entries and the screens behind them as a signed-in member sees them,
 * plus both settings screens and the remote pairing screen. Most tests call menu, which signs a
 * member in, launches the app and taps an entry. They then follow each started intent into a built
 * activity and check what it shows, what it stored in AppSettings or what reached the replacement
 * server. Stored settings are checked after resetSingletons, so they come from storage and not
 * from the objects the screens changed.
 */
package com.pridalor.nativ.mainscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.view.View;
import android.widget.*;
import com.kyleduo.switchbutton.SwitchButton;
import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.*;
import com.pridalor.nativ.ui.activities.contact.*;
import com.pridalor.nativ.ui.activities.menu.*;
import com.pridalor.nativ.ui.activities.signup.SignUpActivity;
import com.pridalor.nativ.ui.activities.utils.BlueToothActivity;
import com.pridalor.nativ.ui.activities.video.*;
import com.pridalor.nativ.ui.dialogs.NavOptionsDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.Set;
import org.robolectric.shadows.*;

/** The side menu and the screens it opens, with the remote's pairing from the settings. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends MainScreenSupport {

    @Test
    public void faqPlaysTheTutorialVideo() throws Exception {
        // Each test uses its own phone number, so the server keeps a separate user for each.
        FaqActivity faq = follow(menu("0534000001", R.id.faq), FaqActivity.class);
        click(faq, R.id.tutorial_video_play);
        // The URL the FAQ screen passed to the player is read off the VideoView's shadow.
        assertEquals("https://media.example/tutorial-video.mp4", video(follow(faq, SimpleVideoActivity.class)));
    }

    @Test
    public void navigationOffersTheInstalledApp() throws Exception {
        // A launcher activity is registered for this package, so the package manager reports
        // exactly one navigation app installed.
        ComponentName waze = new ComponentName("com.waze", "com.waze.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(waze);
        packages.addIntentFilterForActivity(waze, launcher);
        MainActivity main = menu("0534000002", R.id.nav_btn);
        // The cast fails unless the latest dialog is the navigation options dialog.
        Dialog dialog = (NavOptionsDialog) ShadowDialog.getLatestDialog();
        // The other option's button is gone because only one navigation app is installed.
        assertEquals(View.GONE, dialog.findViewById(R.id.google_btn).getVisibility());
        dialog.findViewById(R.id.waze_btn).performClick();
        assertEquals("com.waze", nextStarted(main).getComponent().getPackageName());
    }

    @Test
    public void newsItemPhotoAndVideo() throws Exception {
        NewsActivity news = follow(menu("0534000003", R.id.news), NewsActivity.class);
        ListView list = news.findViewById(R.id.news_list_view);
        await(() -> list.getAdapter() != null);
        // The server serves two news items, and row 0 opens the first one.
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 0, R.id.news_main_layout);
        NewsItemActivity item = follow(news, NewsItemActivity.class);
        assertEquals("ברוכים הבאים לגרסה החדשה", text(item, R.id.news_item_header_title));
        ListView media = item.findViewById(R.id.list_view);  // a header row, then the photo and the video
        tap(media, 1, R.id.image);
        FullScreenPhotoActivity photo = follow(item, FullScreenPhotoActivity.class);
        // The photo screen receives the image as a path in the photo extra.
        assertTrue(photo.getIntent().getStringExtra("photo").endsWith("/news_main.png"));
        click(photo, R.id.full_screen_photo_view);
        // Clicking the photo view finishes its screen.
        assertTrue(photo.isFinishing());
        tap(media, 2, R.id.image);
        assertTrue(video(follow(item, SimpleVideoActivity.class)).endsWith("/news_howto.mp4"));
        // The header title must survive recreating the item screen through its controller.
        assertEquals("ברוכים הבאים לגרסה החדשה", text(controllerOf(item).recreate().get(), R.id.news_item_header_title));
    }

    @Test
    public void settingsStoreAndShowEachChoice() throws Exception {
        SettingsActivityV2 settings = follow(menu("0534000004", R.id.settings), SettingsActivityV2.class);
        // Each switch gets one click. After the restart, sound and cancel-mute must read on, while
        // push and autofocus read off.
        for (int id : new int[]{R.id.should_send_sound, R.id.setting_enable_push, R.id.setting_enable_cancel_mute, R.id.setting_enable_autoFocus}) {
            click(settings, id);
        }
        // Picks the second display option and the 10-second capture timer, which are read back
        // below as ui mode 2 and timer 10.
        click(settings, R.id.record_display_option_2_layout);
        click(settings, R.id.setting_act_auto_captue_10);
        click(settings, R.id.profile);
        // The profile entry reopens sign-up with the action edit.
        assertEquals("edit", nextScreen(settings, SignUpActivity.class).getAction());

        resetSingletons();  // as after a restart: the choices come from storage
        AppSettings stored = AppSettings.getInstance();
        assertTrue(stored.getShouldRecordSound() && !stored.isPushEnabled() && stored.isCancelMuteSoundOn() && !stored.isAutoFocusEnabled());
        assertTrue(stored.getUiMode() == 2 && stored.getAutoCaptureTimer() == 10);
        // A new screen built from storage must show the stored choices on its widgets.
        SettingsActivityV2 again = start(SettingsActivityV2.class, new Intent());
        assertTrue(((SwitchButton) again.findViewById(R.id.should_send_sound)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.record_display_option_2_checkbox)).isChecked());
    }

    @Test
    public void pairedRemoteCalibratedFromSettings() {
        // One bonded device named REMOTE fills the paired list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device("00:11:22:33:44:55")));
        SettingsActivityV2 settings = start(SettingsActivityV2.class, new Intent());
        click(settings, R.id.bluetooth_layout);
        // Settings starts the pairing screen for a result. The test builds that screen from the
        // same intent and later hands the result back.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        BlueToothActivity pairing = start(BlueToothActivity.class, asked.intent);
        tap(pairing.findViewById(R.id.paired_list), 0, R.id.bt_main_layout);
        // Tapping the paired row moves straight to calibration.
        assertTrue(shown(pairing, R.id.calib_layout));
        // The key comes from an input device named REMOTE, and both the key code and that name are
        // stored.
        pairing.dispatchKeyEvent(key(REMOTE, KEY));
        click(pairing, R.id.done_btn);

        AppSettings stored = AppSettings.getInstance();
        assertEquals(Activity.RESULT_OK, shadowOf(pairing).getResultCode());
        assertTrue(stored.isRemoteBluetoothOn() && stored.getBtActionButton() == KEY && REMOTE.equals(stored.getBtActionName()));
        // Delivers the pairing result as the system would, which must turn the settings switch on.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(((SwitchButton) settings.findViewById(R.id.setting_enable_bluetooth)).isChecked());
    }

    @Test
    public void discoveredRemoteBondedThenCalibrated() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
        BlueToothActivity pairing = start(BlueToothActivity.class, new Intent());
        // The found-device broadcast goes to the screen's receiver, and pass gives the looper time
        // to deliver it and refresh the discovered list.
        pairing.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:66")));
        pass(100);
        tap(pairing.findViewById(R.id.discovered_list), 0, R.id.bt_main_layout);
        // The unavailable view showing means the bonding attempt failed.
        assertFalse("createBond failed", shown(pairing, R.id.unavailable_layout));
        click(pairing, R.id.cancel_btn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pairing).getResultCode());
        // Cancelling returns RESULT_CANCELED and leaves the remote switched off.
        assertFalse(AppSettings.getInstance().isRemoteBluetoothOn());
    }

    @Test
    public void bluetoothOffSearchesOnceSwitchedOnUntilLeft() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(Set.of());
        BlueToothActivity pairing = start(BlueToothActivity.class, new Intent());
        // With the adapter off, the screen first asks the system to enable it and does not search
        // yet.
        ShadowActivity.IntentForResult asked = shadowOf(pairing).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertFalse(adapter.isDiscovering());
        // Enabling the adapter before delivering the result mirrors the user allowing the request,
        // and only then does discovery start.
        shadowOf(adapter).setEnabled(true);  // the user allows it
        shadowOf(pairing).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering() && shown(pairing, R.id.discoverable_layout));

        click(pairing, R.id.cancel_btn);
        // After the screen is left and destroyed, discovery must be stopped and its ACTION_FOUND
        // receiver unregistered.
        controllerOf(pairing).pause().stop().destroy();
        assertFalse(adapter.isDiscovering());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
    }

    @Test
    public void firstSettingsScreenStoresChoices() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        click(settings, R.id.should_send_sound);
        ((Spinner) settings.findViewById(R.id.main_ui_modes_spinner)).setSelection(1);
        pass(100);
        click(settings, R.id.setting_act_auto_captue_30);
        click(settings, R.id.setting_enable_bluetooth);
        // Drops the singletons so AppSettings is read again from storage.
        resetSingletons();
        assertTrue(AppSettings.getInstance().getShouldRecordSound() && AppSettings.getInstance().getAutoCaptureTimer() == 30);
        assertTrue(AppSettings.getInstance().isRemoteBluetoothOn());
        SettingsActivity again = start(SettingsActivity.class, new Intent());
        // The older settings screen must show the stored spinner position again.
        assertEquals(1, ((Spinner) again.findViewById(R.id.main_ui_modes_spinner)).getSelectedItemPosition());
    }

    @Test
    public void contactFormSentAndKeptOnFailure() throws Exception {
        ContactFormActivity contact = follow(menu("0534000005", R.id.contact), ContactFormActivity.class);
        String token = SessionManager.getInstance().getToken();
        // An invalid token makes the first send fail. The form must then stay open with its
        // failure toast, keeping the text for a retry.
        SessionManager.getInstance().setToken("expired");
        send(contact, "האפליקציה מצוינת");
        await(() -> "בעיה בשליחת הדיווח".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(contact.isFinishing());
        // With the real token restored, tapping save sends the kept text again, and the screen
        // finishes only on success.
        SessionManager.getInstance().setToken(token);
        click(contact, R.id.save_btn);
        await(contact::isFinishing);
        // The server files the message under the general feedback kind.
        assertTrue(server.feedback("general").contains("האפליקציה מצוינת"));
    }

    @Test
    public void improvementFormSentAndEmptyRefused() throws Exception {
        member("0534000006");
        ImprovementFormActivity form = start(ImprovementFormActivity.class, new Intent());
        // An empty text is refused in the app with a toast before anything is sent.
        send(form, "");
        assertEquals("אנא מלאו את כל הפרטים", ShadowToast.getTextOfLatestToast());
        send(form, "מצב לילה בבקשה");
        await(form::isFinishing);
        assertTrue(server.feedback("improvements").contains("מצב לילה בבקשה"));
    }

    @Test
    public void aboutTestNotificationsAndMyLevel() throws Exception {
        MainActivity main = menu("0534000007", R.id.about);
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals("15 beta", text(about, R.id.version_number));
        // Clicking the header and then the version number posts the two notifications checked
        // below.
        click(about, R.id.header);
        click(about, R.id.version_number);
        ShadowNotificationManager posted = shadowOf((NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(posted.getNotification(1100) != null && posted.getNotification(1200) != null);
        // The level image sits on the main screen, which stays behind the about screen.
        click(main, R.id.level_image);
        follow(main, MyLevelActivity.class);
    }

    @Test
    public void changeCameraToTheOtherBackCamera() throws Exception {
        // A second back camera with id 1 makes the switch button visible.
        addBackCamera(1);
        MainActivity main = recording("0534000009");
        assertTrue(shown(main, R.id.change_camera));
        click(main, R.id.change_camera);
        // Switching reopens the camera, so the preview surface has to be created again before
        // recording resumes.
        surface(main);
        // The chosen camera id is stored in Prefs under DEFAULT_CAMERA.
        assertEquals(1, Prefs.getInt("DEFAULT_CAMERA", 0));
        await(() -> ShadowCamera.getLastOpenedCameraId() == 1);
        // The recording state returns to 1 on the other camera.
        awaitState(1);
    }

    /** A member starts the app, opens the side menu and taps the entry. */
    private MainActivity menu(String phone, int entry) throws Exception {
        // The full member profile is what lets launch reach the main screen, since launch fails on
        // any other screen.
        member(phone);
        MainActivity main = launch(new Intent());
        click(main, R.id.menu_btn);
        click(main, entry);
        return main;
    }

    private static BluetoothDevice device(String address) {
        // Every fake device carries the REMOTE name, the same name the key events and the stored
        // settings use.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(REMOTE);
        return device;
    }

    private static String video(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
    }

    private static void send(Activity form, String text) {
        ((EditText) form.findViewById(R.id.edit_text)).setText(text);
        click(form, R.id.save_btn);
    }
}
