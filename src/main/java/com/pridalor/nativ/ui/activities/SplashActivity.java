/*
 * Acts as the app's launch screen: with a network connection it reads deep-link extras, walks the
 * user through a chain of runtime permission requests, then checks the server's minimum version
 * and routes to phone entry, sign-up, terms, quiz or the main screen. Without a connection it only
 * shows a dialog that ends the activity. Each permission grant in onRequestPermissionsResult
 * starts the next request, and the last grant, or the shared permissionsGranted callback, leads
 * after a delay to proceedToApp. Network callbacks post their routing work through a Handler
 * captured before each request, and every routing branch finishes this activity once it starts the
 * next one.
 */
package com.pridalor.nativ.ui.activities;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pridalor.nativ.R;
import com.pridalor.nativ.storage.StorageUtil;
import com.pridalor.nativ.clientsdk.model.SettingsArray;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.PermissionRequester;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.RootDetector;
import com.pridalor.nativ.framework.network.SettingsRequest;
import com.pridalor.nativ.framework.network.UserUpdateTask;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.dialogs.CustomDialog;
import com.pridalor.nativ.ui.activities.dialogs.OneButtonDialog;
import com.pridalor.nativ.ui.activities.quiz.QuizWelcomeActivity;
import com.pridalor.nativ.ui.activities.signup.GetPhoneActivity;
import com.pridalor.nativ.ui.activities.signup.SignUpActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.BlockedDialog;
import com.pridalor.nativ.ui.dialogs.NoInternetDialog;
import com.pridalor.nativ.ui.dialogs.TosDialog;
import com.pixplicity.easyprefs.library.Prefs;
import com.stericson.RootShell.RootShell;

public class SplashActivity extends BaseActivity {

    /**
     * Set from the launch extras in onCreate and handed to MainActivity only on the quiz-passed
     * route; it can become null if the extra exists but is not a string, which is why that route
     * checks for null as well as empty.
     */
    private String linkableId = "";
    /**
     * Copied from the launch extras and passed on to MainActivity on both of its start paths;
     * stays empty when no client_action extra is present.
     */
    private String clientAction = "";
    /**
     * Assigned only by initRemoteConfig, so fetchRemoteConfig must not run before it.
     */
    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Both root checks feed only the debug log; the result does not affect startup or routing.
        boolean isDeviceRooted = RootDetector.isDeviceRooted();
        Log.d("wowRoot", "isRooted: " + isDeviceRooted);
        isDeviceRooted = RootShell.isRootAvailable();
        Log.d("wowRoot", "isRooted2: " + isDeviceRooted);

        // Startup work runs only when AppSettings reports a connection; otherwise the only path
        // forward is the dialog below, whose dismissal ends the activity.
        if (AppSettings.getInstance().isNetworkConnected()) {
            if(getIntent()!=null && getIntent().getExtras()!=null) {
                if (getIntent().getExtras().containsKey("linkable_id")) {
                    linkableId = getIntent().getExtras().getString("linkable_id");
                }

                if (getIntent().getExtras().containsKey("client_action")) {
                    clientAction = getIntent().getStringExtra("client_action");
                    // Only this exact value sets the awaiting-form flag; any other action is just
                    // kept in clientAction for MainActivity.
                    if (clientAction.equals("AWAITING_FORM")) {
                        AppSettings.getInstance().setAwaitingForm(true);
                    }
                }
            }

            // Starts the permission chain with the storage request; everything after that is
            // driven by onRequestPermissionsResult and the permissionsGranted callback.
            runStartupChecks();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
            }
        } else {
            NoInternetDialog noInternetDialog = new NoInternetDialog(this);
            noInternetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            noInternetDialog.show();
        }

        // Runs on both the connected and offline paths.
        AppSettings.getInstance().setStartApp(true);
    }

    /**
     * Fired by whichever requester of the chain finds every permission granted, including the
     * ones that continue the chain after a grant.
     */
    private final ErrorCallback permissionsGranted = new ErrorCallback() {
        // ErrorCallback serves here as a plain completion signal; onError is the success path. The
        // two-second delay matches the one in request code 7, so both ways of finishing the chain
        // wait the same time before canProceed and proceedToApp.
        @Override
        public void onError() {
            Log.d("SplashActivity", "OnDone Execute");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canProceed()) {
                        proceedToApp();
                    }
                }
            }, 2000);
        }
    };

    private void runStartupChecks() {
        // A new PermissionRequester is built for each step, so no requester state carries between
        // steps; the chain's position is known only from the request code that comes back.
        new PermissionRequester(this, permissionsGranted).checkStoragePermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 goes straight to proceedToApp, without the two-second delay or the
        // canProceed check used at the end of the permission chain.
        if (requestCode == 200) {
            proceedToApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which Android returns when a request is interrupted, is treated
        // like a permanent denial.
        if (grantResults.length == 0) {
            showPermissionDeniedDialog();
        } else {
            // The rationale checks tie each code to a permission: 4 storage, 2 fine location, 1
            // coarse location, 3 camera, 7 audio. A grant on each code asks for the next one in
            // that order, and only a grant on 7 ends the chain. Any other code is ignored.
            switch (requestCode) {
                case 1:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new PermissionRequester(this, permissionsGranted).checkCameraPermission();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // When Android still allows a rationale, a toast is shown and the same
                        // permission is asked again. Once the user has blocked further prompts,
                        // rationale is false and the settings dialog becomes the only way forward.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(this, R.string.permission_gps_toast, Toast.LENGTH_SHORT).show();
                            new PermissionRequester(this, permissionsGranted).checkCoarseLocationPermission();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                    break;
                case 2:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new PermissionRequester(this, permissionsGranted).checkCoarseLocationPermission();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Toast.makeText(this, R.string.permission_gps_toast, Toast.LENGTH_SHORT).show();
                            new PermissionRequester(this, permissionsGranted).checkFineLocationPermission();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                    break;
                case 3:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new PermissionRequester(this, permissionsGranted).checkAudioPermission();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            Toast.makeText(this, "אנא אישרו גישה למצלמה", Toast.LENGTH_SHORT).show();
                            new PermissionRequester(this, permissionsGranted).checkCameraPermission();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                    break;
                case 4:
                    // Storage is the first link, the one runStartupChecks asks for, so a grant
                    // here moves on to fine location.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new PermissionRequester(this, permissionsGranted).checkFineLocationPermission();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(this, R.string.permission_media_toast, Toast.LENGTH_SHORT).show();
                            new PermissionRequester(this, permissionsGranted).checkStoragePermission();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                    break;
                case 7:
                    // Last link of the chain: this grant does the same delayed canProceed and
                    // proceedToApp work as permissionsGranted, instead of asking for another
                    // permission.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("SplashActivity", "OnDone Execute");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (canProceed()) {
                                    proceedToApp();
                                }
                            }
                        }, 2000);
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            Toast.makeText(this, R.string.permission_mic_toast, Toast.LENGTH_SHORT).show();
                            new PermissionRequester(this, permissionsGranted).checkAudioPermission();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only first-time users reach the notification policy check; every branch returns true, so
     * callers always go on to proceedToApp.
     */
    public boolean canProceed() {
        if(AppSettings.getInstance().isFirstTime()) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Check if we have notification policy access
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || mNotificationManager.isNotificationPolicyAccessGranted()) {
                return true;

            } else {
                // the settings intent is built but never launched; the app continues anyway
                Intent overlaySettings = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                getPackageManager();
                Log.d("wowSplash", "No Intent available to handle action");

                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Both buttons leave the splash flow: Close finishes the activity and ends the process, while
     * Options opens this app's system settings page so the user can grant permissions by hand.
     */
    public void showPermissionDeniedDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.dialog_permission_confirm_permissions))
            .setCancelText(getString(R.string.dialog_permission_close))
            .setOkText(getString(R.string.dialog_permission_options))
            .setCancelListener(new ErrorCallback() {
                @Override
                public void onError() {
                    finish();
                    System.exit(0);
                }
            })
            .setOkListener(new ErrorCallback() {
                @Override
                public void onError() {
                    openAppSettings();
                }
            })
            .show();
    }

    /**
     * The guard matters because this method is reached through posted runnables that can run after
     * the activity has begun finishing, when showing a dialog would fail.
     */
    public void showUpdateDialog() {
        if (!isFinishing()) {
            CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(getString(R.string.dialog_update_title))
                    .setBody(getString(R.string.dialog_update_body))
                    .setCancelText(getString(R.string.dialog_update_close))
                    .setOkText(getString(R.string.dialog_update_options))
                    .setCancelListener(new ErrorCallback() {
                        @Override
                        public void onError() {
                            finish();
                            System.exit(0);
                        }
                    })
                    .setOkListener(new ErrorCallback() {
                        @Override
                        public void onError() {
                            openAppStoreListing();
                        }
                    })
                    .withCancelable(false)
                    .show();
        }
    }


    private void openAppStoreListing() {
        // The market: scheme opens the store app's listing; if no activity handles that scheme,
        // the catch opens the same listing over https in whatever handles web links.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pridalor.nativ")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.pridalor.nativ"))
            );
        }
    }

    private void openAppSettings() {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The settings screen is launched with NEW_TASK, so it opens in its own task rather than
        // on top of this activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    /**
     * Order of steps: the remote config fetch starts without waiting for its result, the storage
     * directory is prepared before it is cleared, and routing waits for the settings request.
     */
    private void proceedToApp() {
        initRemoteConfig();
        StorageUtil.ensureStorageDir();
        StorageUtil.clearDirectory();
        checkVersionAndRoute();
    }

    private void checkVersionAndRoute() {
        // Created before the request so the network callbacks can post dialogs and routing back
        // onto the thread that called this method.
        final Handler handler = new Handler();

        // Check min version here before proceeding
        SettingsRequest request = new SettingsRequest(
            new ResultCallback<SettingsArray>() {

                @Override
                public void onResult(SettingsArray result) {
                    // Settings arrive as key/value pairs; only the keys tested below are used, and
                    // any other key is just logged.
                    for(int u=0;u<result.size();u++) {
                        Log.d("splash", "0"+result.get(u).getKey());
                        Log.d("splash", "0"+result.get(u).getValue());
                        if (result.get(u).getKey().equals("violation_types")) {
                            // The two list settings are removed and then rewritten, so each launch
                            // replaces the stored value completely instead of keeping an older
                            // one.
                            Prefs.remove("settings_violation_types");
                            Prefs.putString("settings_violation_types", result.get(u).getValue());
                        } else if (result.get(u).getKey().equals("disqualification_reasons")) {
                            Prefs.remove("settings_disqualification_reasons");
                            Prefs.putString("settings_disqualification_reasons", result.get(u).getValue());
                        } else if (result.get(u).getKey().equals("voice_activation_term")) {
                            // Voice settings are saved as raw strings under shorter pref keys,
                            // with no parsing or checks here.
                            Prefs.putString("voice_act_term", result.get(u).getValue());
                        } else if (result.get(u).getKey().equals("voice_activation_thershold")) {
                            Prefs.putString("voice_act_thd", result.get(u).getValue());
                        } else if (result.get(u).getKey().equals("and_min")) {

                            String minVer = result.get(u).getValue();
                            // Starts at Double.MAX_VALUE so a missing or unparsable and_min can
                            // never pass the comparison below; for example, "abc" or null keeps
                            // MAX_VALUE and leads to the update dialog.
                            double versionOld = Double.MAX_VALUE;
                            try {
                                versionOld = Double.parseDouble(minVer);
                            } catch (NumberFormatException | NullPointerException nfe) {

                            }
                            String currentVersion = "15";
                            // Strips every character that is not a digit or a dot before parsing;
                            // "15" stays "15" and parses to 15.0.
                            String versionNew = currentVersion.replaceAll("[^\\d.]", "");
                            Log.d("wowVersion", "minVer: " + versionOld + ", current: " + Double.parseDouble(versionNew));

                            // Example: and_min "12" gives 12.0 <= 15.0, so routing continues; "16"
                            // gives 16.0 > 15.0, so the update dialog is shown. If the response
                            // has no and_min entry, neither runnable is posted.
                            if (versionOld <= Double.parseDouble(versionNew)) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                      routeAfterVersionCheck();
                  }
                            });
                        } else {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                      showUpdateDialog();
                  }
                            });
                        }

                        }
                    }


                }
            },
            new ErrorCallback() {
                @Override
                public void onError() {
                    // A failed settings request is handled the same way as a version below the
                    // minimum: the blocking update dialog.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog();
                        }
                    });
                }
            });
        request.execute();

    }


    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        remoteConfig.setConfigSettings(configSettings);

        fetchRemoteConfig();
    }

    public void fetchRemoteConfig(){
        // Reads developer mode back from the live settings: 0 seconds when it is on, which it
        // always is after initRemoteConfig, and 3600 seconds otherwise.
        long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600;

        remoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Fetched values do not take effect until activateFetched runs; a failed
                        // fetch is only logged and does not stop startup.
                        remoteConfig.activateFetched();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("SplashActivity", "Error fetching config: " + e.getMessage());
                    }
                });
    }

    private void routeAfterVersionCheck() {
        // Without an in-app token the user is sent straight to phone entry; the user update
        // request is never made.
        if (AppSettings.getInstance().hasInAppToken()) {
            loadUserAndRoute();
        } else {
            startActivityNoAnimation(this, GetPhoneActivity.class);
            finish();
        }
    }


    private void loadUserAndRoute() {
        // Captured on the calling thread so the UserUpdateTask callbacks can post dialogs and
        // activity starts back to it.
        final Handler handler = new Handler();
        // Triggers the posted-reports refresh before the user request; this method does not wait
        // for it to finish.
        PostedReportsManager.getInstance().refreshPostedReports();
        UserUpdateTask userUpdateTask = new UserUpdateTask(new ResultCallback<User>() {
            @Override
            public void onResult(User result) {
                Log.d("wowApi", "User: "+result.toString());
                // The branches read the user from AppSettings rather than from the result
                // argument, and the first match wins. For example, a user with profile state 3 and
                // quiz status 2 goes to sign-up, not to MainActivity.
                if (AppSettings.getInstance().getUser()==null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BlockedDialog blockedDialog = new BlockedDialog(SplashActivity.this);
                            blockedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            blockedDialog.show();
                        }
                    });
                } else if(AppSettings.getInstance().getUser().getIsExpired()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // user is expired
                            OneButtonDialog oneButtonDialog = new OneButtonDialog(SplashActivity.this, getString(R.string.session_expired_title), getString(R.string.session_expired_body), getString(R.string.session_expired_ok));
                            // Not cancelable, so the only way out is the OK button, whose
                            // dismissal opens phone entry with is_expired_user set.
                            oneButtonDialog.setCancelable(false);
                            oneButtonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    Intent intent = new Intent(SplashActivity.this, GetPhoneActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.putExtra("is_expired_user", true);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            oneButtonDialog.show();
                        }
                    });
                } else if (AppSettings.getInstance().getProfileState()==3) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // route to last sign up flow
                            startActivityNoAnimation(SplashActivity.this, SignUpActivity.class);
                            finish();
                        }
                    });
                } else if (AppSettings.getInstance().getProfileState()==2 && !AppSettings.getInstance().isTosAgreed()) {
                    // Profile state 2 only blocks routing while terms are not agreed; once the
                    // TosDialog callback fires, loadUserAndRoute runs again from the start, with a
                    // fresh reports refresh and user request.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // terms not yet agreed; retry routing once accepted
                            TosDialog tosDialog = new TosDialog(SplashActivity.this, new ErrorCallback() {
                                @Override
                                public void onError() {
                                    loadUserAndRoute();
                                }
                            });
                            tosDialog.show();
                        }
                    });
                } else if (AppSettings.getInstance().getUser().getQuizStatus() == 2) {
                    // Quiz status is saved in AppSettings as a string, here the literal "2", and
                    // in the final branch the user's numeric status converted to a string.
                    AppSettings.getInstance().setQuizStatus("2");
                    // user is not expired, and has passed the quiz. go to home
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty linkableId picks the linked-id launcher; otherwise only
                            // clientAction is passed, and it may be empty.
                            if(linkableId!=null && !linkableId.isEmpty()) {
                                MainActivity.startWithLinkedId(clientAction, linkableId, SplashActivity.this, MainActivity.class);
                            } else {
                                MainActivity.startWithAction(clientAction, SplashActivity.this, MainActivity.class);
                            }
                            // Extras, action, data and flags of the launch intent are all wiped,
                            // so later reads of getIntent() on this activity no longer see the
                            // deep-link values.
                            getIntent().replaceExtras(new Bundle());
                            getIntent().setAction("");
                            getIntent().setData(null);
                            getIntent().setFlags(0);
                            finish();
                        }
                    });
                } else {
                    // Any quiz status other than 2 lands here and sends the user to the quiz
                    // welcome screen.
                    AppSettings.getInstance().setQuizStatus(String.valueOf(AppSettings.getInstance().getUser().getQuizStatus()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            QuizWelcomeActivity.launchActivity(SplashActivity.this, QuizWelcomeActivity.class);
                            finish();
                        }
                    });
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the decision uses whatever user AppSettings still holds. The
                        // explicit null check on getIsExpired avoids unboxing a null Boolean, so
                        // an unknown expiry state falls through to phone entry.
                        if(!isFinishing() && AppSettings.getInstance().getUser()!=null && AppSettings.getInstance().getUser().getIsExpired()!=null && AppSettings.getInstance().getUser().getIsExpired()) {
                            // user is expired
                            OneButtonDialog oneButtonDialog = new OneButtonDialog(SplashActivity.this, getString(R.string.session_expired_title), getString(R.string.session_expired_body), getString(R.string.session_expired_ok));
                            oneButtonDialog.setCancelable(false);
                            oneButtonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    Intent intent = new Intent(SplashActivity.this, GetPhoneActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.putExtra("is_expired_user", true);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            oneButtonDialog.show();
                        } else {
                            // default route to get phone
                            startActivityNoAnimation(SplashActivity.this, GetPhoneActivity.class);
                            finish();
                        }
                    }
                });
            }
        });
        userUpdateTask.execute();
    }

    private void createNotificationChannel() {
        // Repeats the API 26 check the caller already makes, so the method does not rely on its
        // caller for the NotificationChannel API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "nativChannel";
            String name = "שומרי הדרך";
            String description = "";
            Log.d("wow", "CHANNEL CREATED: " + id);
            // Creating a channel whose id already exists does not add a second channel, so calling
            // this on each connected launch leaves a single channel.
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
