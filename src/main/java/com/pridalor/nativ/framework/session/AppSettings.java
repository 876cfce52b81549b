/*
 * Process-wide settings and user state reached through getInstance. Most persistent settings go
 * through Prefs: some getters keep the value they read in a wrapper field, and their setters
 * update both that field and storage, while other getters read Prefs on every call. A few values
 * live only in memory (the startup and awaiting-form flags, the overrides, the user, the api
 * token). Violation types and disqualification reasons are parsed on each call from JSON arrays
 * kept in Prefs into the static lists of their model classes.
 */
package com.pridalor.nativ.framework.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.pixplicity.easyprefs.library.Prefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.common.logging.StringUtils;
import com.pridalor.nativ.framework.model.DisqualificationReason;
import com.pridalor.nativ.framework.model.ViolationType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single process-wide settings holder. Nullable wrapper fields act as a cache: null means not yet
 * read, and the getter fills it once from Prefs using the default shown.
 */
public class AppSettings {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static AppSettings instance = null;

    /**
     * Memory only: it is true from the constructor and changed only by setStartupFlag, so it
     * starts over with each new process, unlike the persisted isStartApp.
     */
    private boolean startupFlag;

    private String apiToken;
    private Boolean shouldRecordSound;
    private User user;
    private Integer uiMode;
    private Boolean isPushEnabled;
    private Boolean isFirstTime;
    private Boolean isTosAgreed;
    private String quizStatus;
    private Integer autoCaptureTimer;
    /**
     * Memory only, and false until setAwaitingForm(true).
     */
    private boolean awaitingForm;

    //private constructor.
    private AppSettings() {
        startupFlag = true;
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            //if there is no instance available... create new one
            instance = new AppSettings();
        }

        return instance;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }


    public Boolean getShouldRecordSound() {
        if (shouldRecordSound == null) {
            shouldRecordSound = Prefs.getBoolean("should_record_sound", false);
        }

        return shouldRecordSound;
    }

    public void setShouldRecordSound(Boolean newValue) {
        // The cache is updated before Prefs.putBoolean, so this instance sees the new value even if the write
        // is slow.
        this.shouldRecordSound = newValue;

        // save into shared pref
        Prefs.putBoolean("should_record_sound", newValue);
    }

    /**
     * Status 1 means active; 0, any other number and a missing status all return false. getUser
     * never returns null, so this reads the empty User created there when none was set.
     */
    public boolean isUserActive() {
        if (getUser() != null && getUser().getStatus() != null) {
            Integer status = getUser().getStatus();
            if (status == 1) {
                return true;
            } else if (status == 0) {
                return false;
            }
        }

        return false;
    }

    /**
     * The test is strictly above 1.0: the default font size gives a scale of 1.0 and returns
     * false, while a larger setting such as 1.15 returns true.
     */
    public boolean isLargeFontScale() {
        Resources res = NativApplication.getAppContext().getResources();
        float scale = res.getConfiguration().fontScale;
        Log.d("wowScale", "scale: " + scale);
        return scale > 1.0f;
    }

    public boolean hasInAppToken() {

        // Looks in SessionManager first and, when that holds null, reads in_app_token from the
        // private "TOKEN" preferences file and passes what it finds to
        // SessionManager.setInAppToken; when the key is missing there too, the result is false.
        String inAppToken = SessionManager.getInstance().getInAppToken();
        if (inAppToken == null) {
            SharedPreferences tokenPrefs = NativApplication.getAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
            String tokenSession = tokenPrefs.getString("in_app_token", null);
            SessionManager.getInstance().setInAppToken(tokenSession);
            inAppToken = tokenSession;
        }

        return inAppToken != null;
    }

    public boolean hasPendingReports() {
        // Reads the field directly rather than through getUser, so no empty User is created; with
        // no user or no flag the answer is false.
        if (user != null && user.getHasPendingReports() != null) {
            return user.getHasPendingReports();
        }

        return false;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    public User getUser() {
        // Creates and keeps an empty User on first use, so it never returns null; after that,
        // getProfileState no longer returns 1 because the field is set.
        if (this.user == null) {
            this.user = new User();
        }

        return this.user;
    }

    public String getFcmToken() {
        // Asks FirebaseInstanceId on every call, without caching; the result can be null before a
        // token has been issued.
        return FirebaseInstanceId.getInstance().getToken();
    }


    public int getUiMode() {
        if (uiMode == null) {
            // Gives -1 when no mode was ever saved.
            uiMode = Prefs.getInt("ui_mode", -1);
        }

        return uiMode;
    }

    public void setUiMode(int newValue) {
        this.uiMode = newValue;

        // save into shared pref
        Prefs.putInt("ui_mode", newValue);
    }

    public boolean isPushEnabled() {
        if (isPushEnabled == null) {
            // Unlike the other cached getters, a cache miss goes through setPushEnabled, so the
            // default true is also written to Prefs.
            setPushEnabled(Prefs.getBoolean("is_push_enabled", true));
        }

        return isPushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.isPushEnabled = pushEnabled;

        //save into shared pref
        Prefs.putBoolean("is_push_enabled", pushEnabled);
    }

    public Boolean isFirstTime() {
        if (isFirstTime == null) {
            // Defaults to true until setFirstTime stores otherwise.
            isFirstTime = Prefs.getBoolean("is_first_time", true);
        }

        return isFirstTime;
    }

    public void setFirstTime(Boolean newValue) {
        this.isFirstTime = newValue;

        // save into shared pref
        Prefs.putBoolean("is_first_time", newValue);
    }

    public Boolean isTosAgreed() {
        if (isTosAgreed == null) {
            // Defaults to false until setTosAgreed is called.
            isTosAgreed = Prefs.getBoolean("is_tos_agreed", false);
        }

        return isTosAgreed;
    }

    public void setTosAgreed(Boolean newValue) {
        this.isTosAgreed = newValue;

        // save into shared pref
        Prefs.putBoolean("is_tos_agreed", newValue);
    }

    public void setQuizStatus(String newValue) {
        this.quizStatus = newValue;

        // save into shared pref
        Prefs.putString("quiz_status", newValue);
    }

    public boolean hasUserName() {
        // Checks the user's own name, not nameOverride as getName does.
        return getUser() != null && StringUtils.isNotEmpty(getUser().getName());
    }


    public void setAutoCaptureTimer(Integer timer) {
        this.autoCaptureTimer = timer;

        // save into shared pref
        Prefs.putInt("auto_capture_timer", timer);
    }

    public int getAutoCaptureTimer() {
        if (autoCaptureTimer == null) {
            // Defaults to five when never set.
            autoCaptureTimer = Prefs.getInt("auto_capture_timer", 5);
        }

        return autoCaptureTimer;
    }

    public List<ViolationType> getViolationTypes() {
        // Each call empties the static ViolationType list and refills it from the
        // "settings_violation_types" JSON array, whose objects need "id" and "name" strings; for
        // example, [{"id":"3","name":"X"}] yields one entry with id 3. The shared list is
        // returned, so a list from an earlier call changes too. An empty stored string returns a
        // new empty list instead.
        ViolationType.clearViolationTypes();
        String violationTypesJson = Prefs.getString("settings_violation_types", "");
        if (violationTypesJson.equals("")) {
            return new ArrayList<ViolationType>();
        } else {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(violationTypesJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    ViolationType vt = new ViolationType(obj.getString("id"), obj.getString("name"));
                    ViolationType.addViolationType(vt);
                }

            } catch (JSONException e) {
                // A parse error keeps the entries added before it; if nothing was ever added in
                // this process, including when the stored array is "[]", the method returns null.
                Log.d("SETTINGS", "BAASSA");
                e.printStackTrace();
            }
            return ViolationType.getViolationTypes();
        }
    }

    public List<DisqualificationReason> getDisqualificationReasons() {
        // Follows the same steps as getViolationTypes, using "settings_disqualification_reasons"
        // and the static DisqualificationReason list.
        DisqualificationReason.clearReasons();
        String reasons = Prefs.getString("settings_disqualification_reasons", "");
        if (reasons.equals("")) {
            return new ArrayList<DisqualificationReason>();
        } else {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(reasons);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    DisqualificationReason reason = new DisqualificationReason(obj.getString("id"), obj.getString("name"));
                    DisqualificationReason.addReason(reason);
                }

            } catch (JSONException e) {
                Log.d("SETTINGS", "BAASSA");
                e.printStackTrace();
            }
            return DisqualificationReason.getReasons();
        }
    }


    /**
     * Memory-only overrides: each matching getter returns its override when it is non-empty and
     * otherwise falls back to the user's value.
     */
    private String emailOverride;
    private String nameOverride;
    private String idnOverride;

    public String getEmail() {
        // A null or empty override, as TextUtils.isEmpty judges it, reads the user's email
        // instead.
        if (TextUtils.isEmpty(emailOverride)) {
            return getUser().getEmail();
        }

        return emailOverride;
    }

    public void setEmailOverride(String emailOverride) {
        this.emailOverride = emailOverride;
    }

    public String getName() {
        if (TextUtils.isEmpty(nameOverride)) {
            return getUser().getName();
        }

        return nameOverride;
    }

    public void setNameOverride(String nameOverride) {
        this.nameOverride = nameOverride;
    }

    public String getIdn() {
        if (TextUtils.isEmpty(idnOverride)) {
            return getUser().getIdn();
        }

        return idnOverride;
    }

    public void setIdnOverride(String idnOverride) {
        this.idnOverride = idnOverride;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) NativApplication .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when the active network is connected or connecting; no active network gives false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // 1: no user, 2: profile complete, 3: profile incomplete
    public int getProfileState() {
        // Reads the field, not getUser, so 1 is possible only before any getUser call or after
        // setUser(null). Any of email, name or idn being null or empty gives 3; for example, email
        // and name set with idn "" gives 3.
        if (user == null) {
            return 1;
        }

        if (user.getEmail() == null || user.getEmail().isEmpty() ||
                user.getName() == null || user.getName().isEmpty() ||
                user.getIdn() == null || user.getIdn().isEmpty()){

            return 3;
        }else {
            return 2;
        }
    }

    public boolean isUploadNotificationEnabled() {
        // Shares the push setting, so it can also write the default true to Prefs on first read.
        return isPushEnabled();
    }

    public boolean isRemoteBluetoothOn() {
        // Read from Prefs on every call with no cache; defaults to false.
        return Prefs.getBoolean("is_remote_bluetooth_on", false);
    }

    public void setRemoteBluetoothOn(Boolean newValue) {
        // save into shared pref
        Prefs.putBoolean("is_remote_bluetooth_on", newValue);
    }

    public boolean isAutoFocusEnabled() {
        // Defaults to true, unlike the neighbouring flags.
        return Prefs.getBoolean("is_auto_focus_enabled", true);
    }

    public void setAutoFocusEnabled(boolean newValue) {
        // save into shared pref
        Prefs.putBoolean("is_auto_focus_enabled", newValue);
    }

    public boolean isCancelMuteSoundOn() {
        return Prefs.getBoolean("is_cancel_mute_sound_on", false);
    }

    public void setCancelMuteSoundOn(Boolean newValue) {
        // save into shared pref
        Prefs.putBoolean("is_cancel_mute_sound_on", newValue);
    }

    public void setStartupFlag(boolean startupFlag) {
        this.startupFlag = startupFlag;
    }

    public boolean isStartupFlag() {
        return this.startupFlag;
    }

    public void setBluetoothCalibrated(boolean isBluetoothCalibrated) {
        Prefs.putBoolean("is_blue_tooth_calibrated", isBluetoothCalibrated);
    }

    public boolean isStartApp() {
        // Persisted across launches, unlike startupFlag; defaults to false.
        return Prefs.getBoolean("is_start_app", false);
    }

    public void setStartApp(boolean isStartApp) {
        Prefs.putBoolean("is_start_app", isStartApp);
    }

    public int getBtActionButton() {
        // Stores a key code; the default is KeyEvent.KEYCODE_VOLUME_UP.
        return Prefs.getInt("bt_action_btn", KeyEvent.KEYCODE_VOLUME_UP);
    }

    public void setBtActionButton(int btActionButton) {
        Prefs.putInt("bt_action_btn", btActionButton);
        Log.d("wowBT", "report button trigger: " + btActionButton);
    }

    public void setBtActionName(String name) {
        Prefs.putString("bt_action_name", name);
        Log.d("wowBT", "report button name: " + name);
    }

    public String getBtActionName() {
        // Returns an empty string when no name was saved.
        return Prefs.getString("bt_action_name", "");
    }

    public void setAwaitingForm(boolean awaitingForm) {
        this.awaitingForm = awaitingForm;
    }

    public boolean isAwaitingForm() {
        return this.awaitingForm;
    }
}
