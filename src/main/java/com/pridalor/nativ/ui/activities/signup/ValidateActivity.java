/*
 * Reads a four-digit code from a numeric pad and sends it, with the phone number and the stored
 * push token, as a login request. On success it runs a block check whose result picks the next
 * screen. The phone number and expired-user flag come from the launching intent (see launch), and
 * back press passes the flag on again. The text watcher calls verifyCode once four digits are
 * present, and the verifying flag stops a second request while one is in flight. Failed and
 * locked-out tries are counted in shared preferences, and network callbacks post their UI work
 * through a Handler made on the main thread.
 */
package com.pridalor.nativ.ui.activities.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.clientsdk.model.SystemMessage;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.network.BlockCheckRequest;
import com.pridalor.nativ.framework.network.LoginRequest;
import com.pridalor.nativ.framework.network.AccessRequestTask;
import com.pridalor.nativ.framework.network.UserUpdateTask;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.quiz.QuizWelcomeActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.custom_views.NumPadView;
import com.pridalor.nativ.ui.dialogs.BlockedDialog;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;

public class ValidateActivity extends BaseActivity {

  /**
   * Number the code was sent to; the resend button sends a new code to the same number.
   */
  private String phoneNumber;
  /**
   * When true, a successful login goes straight to MainActivity, and back press forwards the flag
   * to GetPhoneActivity.
   */
  private boolean isExpiredUser;
  /**
   * Set while a login and its block check are running. Every failure path clears it so another
   * code can be tried; on success it stays set because the screen finishes.
   */
  private boolean verifying = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    phoneNumber = getIntent().getStringExtra("phone_number");
    isExpiredUser = getIntent().getBooleanExtra("is_expired_user", false);
    setContentView(R.layout.activity_validate);
    setupViews();
  }

  /**
   * The pad's edit text holds the code; the four code TextViews only mirror its characters.
   */
  private void setupViews() {
    NumPadView numPad = findViewById(R.id.num_pad);
    numPad.getInputEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        String pw = numPad.getInputEditText().getText().toString();
        // Over four characters, the field is rewritten to its first three plus the newest one, so
        // typing 5 after 1234 gives 1235. setText runs this watcher again with the four-character
        // value, which fills the boxes and verifies, so this pass returns early.
        if(pw.length() > 4) {
          numPad.getInputEditText().setText(pw.substring(0, 3) + pw.charAt(pw.length() - 1));
          return;
        }
        // Each box shows the character at its position or is cleared, so deleting the last digit
        // blanks its box.
        if(pw.length() >= 1) {
          ((TextView) findViewById(R.id.text_code_1)).setText(pw.substring(0, 1));
        } else {
          ((TextView) findViewById(R.id.text_code_1)).setText("");
        }
        if(pw.length() >= 2) {
          ((TextView) findViewById(R.id.text_code_2)).setText(pw.substring(1, 2));
        } else {
          ((TextView) findViewById(R.id.text_code_2)).setText("");
        }
        if(pw.length() >= 3) {
          ((TextView) findViewById(R.id.text_code_3)).setText(pw.substring(2, 3));
        } else {
          ((TextView) findViewById(R.id.text_code_3)).setText("");
        }
        // Any change that leaves four characters starts verification; verifyCode ignores the call
        // while one is already running.
        if(pw.length() >= 4) {
          ((TextView) findViewById(R.id.text_code_4)).setText(pw.substring(3));
          verifyCode(numPad);
        } else {
          ((TextView) findViewById(R.id.text_code_4)).setText("");
        }
      }
    });
    // The progress bar stays visible until either callback of the resend request hides it.
    findViewById(R.id.resend_code).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        // Made on the main thread inside the click handler, so the callbacks' posts run view and
        // toast work on that thread.
        final Handler handler = new Handler();
        new AccessRequestTask<Empty>(
                phoneNumber,
                new ResultCallback<Empty>() {
                  @Override
                  public void onResult(Empty result) {
                    handler.post(new Runnable() {
                      @Override
                      public void run() {
                        findViewById(R.id.pb).setVisibility(View.GONE);
                        Toast.makeText(ValidateActivity.this,
                                "הקוד נשלח מחדש",
                                Toast.LENGTH_LONG)
                                .show();
                      }
                    });
                  }
                },
                new ErrorCallback() {
                  @Override
                  public void onError() {
                    handler.post(new Runnable() {
                      @Override
                      public void run() {
                        findViewById(R.id.pb).setVisibility(View.GONE);
                        Toast.makeText(ValidateActivity.this,
                                "בעיה בשליחת הטלפון",
                                Toast.LENGTH_LONG)
                                .show();
                      }
                    });

                  }
                }
        ).execute();
      }
    });
  }

  /**
   * Checks the lockout, then sends the code. On login success it saves the user, refreshes posted
   * reports and runs a block check that routes onward. synchronized plus the verifying flag make
   * overlapping calls return at once.
   */
  private synchronized void verifyCode(NumPadView numPad) {
    Log.d("codecheck", "Verifing...");
    if(verifying) {
      return;
    }
    verifying = true;
    // isAllowedToTry has already counted this try as a failure; clearing the flag lets the pad
    // trigger verifyCode again.
    if(!isAllowedToTry()) {
      Toast.makeText(ValidateActivity.this,
              "הגישה חסומה כעת\nאנא נסה שנית בעוד 2 דקות",
              Toast.LENGTH_LONG)
              .show();
      verifying = false;
      return;
    }
    findViewById(R.id.pb).setVisibility(View.VISIBLE);
    // Holds exactly four characters here, since the watcher only calls this at length four.
    String code = numPad.getInputEditText().getText().toString();
    String fcmToken = AppSettings.getInstance().getFcmToken();
    final Handler handler = new Handler();
    new LoginRequest<>(
            code,
            fcmToken,
            phoneNumber,
            new ResultCallback<User>() {
              @Override
              public void onResult(User user) {
                // The user is stored before the block check so the routing and the update below
                // can read it from AppSettings.
                AppSettings.getInstance().setUser(user);
                PostedReportsManager.getInstance().refreshPostedReports();
                new BlockCheckRequest(
                        new ResultCallback<SystemMessage>() {
                          @Override
                          public void onResult(SystemMessage result) {
                            handler.post(new Runnable() {
                              @Override
                              public void run() {
                                // A passed block check resets the failure count to zero.
                                recordAttempt(true);
                                // Expired users go straight to MainActivity. Profile state 2 marks
                                // the user as set up locally and goes to the main or quiz screen
                                // by quiz status. Any other state goes to SignUpActivity.
                                if(isExpiredUser) {
                                  BaseActivity.startActivityNoAnimation(ValidateActivity.this, MainActivity.class);
                                } else if(AppSettings.getInstance().getProfileState() == 2) {
                                  AppSettings.getInstance().setFirstTime(false);
                                  Prefs.putBoolean("is_tos_approved", true);
                                  // Email, name and id number are copied from the stored user into
                                  // the override settings and sent back in an update request.
                                  String email = AppSettings.getInstance().getUser().getEmail();
                                  String name = AppSettings.getInstance().getUser().getName();
                                  String idn = AppSettings.getInstance().getUser().getIdn();
                                  AppSettings.getInstance().setEmailOverride(email);
                                  AppSettings.getInstance().setNameOverride(name);
                                  AppSettings.getInstance().setIdnOverride(idn);
                                  AppSettings.getInstance().setTosAgreed(true);
                                  // Both callbacks of this update are empty, so navigation below
                                  // goes on without waiting for it.
                                  new UserUpdateTask(
                                          email,
                                          name,
                                          idn,
                                          "",
                                          new ResultCallback<User>() {
                                            @Override
                                            public void onResult(User result) {

                                            }
                                          },
                                          new ErrorCallback() {
                                            @Override
                                            public void onError() {

                                            }
                                          })
                                          .execute();
                                  // Quiz status is saved as a string; 2 leads to MainActivity, any
                                  // other value to the quiz welcome screen.
                                  if(user.getQuizStatus() == 2) {
                                    AppSettings.getInstance().setQuizStatus("2");
                                    MainActivity.startActivityNoAnimation(ValidateActivity.this, MainActivity.class);
                                    finish();
                                  } else {
                                    AppSettings.getInstance().setQuizStatus(String.valueOf(user.getQuizStatus()));
                                    QuizWelcomeActivity.launchActivity(ValidateActivity.this, QuizWelcomeActivity.class);
                                    finish();
                                  }
                                } else {
                                  BaseActivity.startActivityNoAnimation(ValidateActivity.this, SignUpActivity.class);
                                }
                                finish();
                              }
                            });
                          }
                        },
                        new ErrorCallback() {
                          @Override
                          public void onError() {
                            handler.post(new Runnable() {
                              @Override
                              public void run() {
                                // When the block check fails, the blocked dialog is shown and this
                                // screen closes once it is dismissed.
                                BlockedDialog dialog = new BlockedDialog(ValidateActivity.this);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                  @Override
                                  public void onDismiss(DialogInterface dialog) {
                                    finish();
                                  }
                                });
                                dialog.show();
                                verifying = false;
                              }
                            });
                          }
                        }
                ).execute();
              }
            },
            new ErrorCallback() {
              @Override
              public void onError() {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    // First login error callback: counts a failed try, hides progress and allows
                    // another code.
                    recordAttempt(false);
                    findViewById(R.id.pb).setVisibility(View.GONE);
                    Toast.makeText(ValidateActivity.this,
                            "שגיאת שרת",
                            Toast.LENGTH_LONG)
                            .show();
                    verifying = false;
                  }
                });
              }
            },
            new ErrorCallback() {
              @Override
              public void onError() {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    // Second login error callback: the same bookkeeping as the first, with its own
                    // message.
                    recordAttempt(false);
                    findViewById(R.id.pb).setVisibility(View.GONE);
                    Toast.makeText(ValidateActivity.this,
                            "הקוד שגוי",
                            Toast.LENGTH_LONG)
                            .show();
                    verifying = false;
                  }
                });
              }
            }
    ).execute();
  }

  /**
   * Blocks when more than five failures are recorded and the last try was within the past 120000
   * ms. For example, six failures with the last 30 s ago is blocked, while the same count 3
   * minutes ago is allowed. A blocked call records one more failure and moves the last-try time to
   * now, so trying during the lock extends it. The count only drops on success, so after a lock
   * expires a single further failure locks again.
   */
  private boolean isAllowedToTry() {
    int numberOfTry = Prefs.getInt("numbers_of_try", 0);
    // Defaults to now when no try was saved; the count is then 0, so the time test does not
    // matter.
    long lastTryDate = Prefs.getLong("last_try_date", new Date().getTime());
    if(numberOfTry > 5 && lastTryDate >= new Date().getTime() - 120000) {
      recordAttempt(false);
      return false;
    }
    return true;
  }

  /**
   * Success resets the count and failure adds one; either way the time of this try is saved for
   * the lockout window.
   */
  private void recordAttempt(boolean correct) {
    if(correct) {
      Prefs.putInt("numbers_of_try", 0);
    } else {
      Prefs.putInt("numbers_of_try", Prefs.getInt("numbers_of_try", 0) + 1);
    }
    Prefs.putLong("last_try_date", new Date().getTime());
  }


  /**
   * Starts this screen with the two extras onCreate reads.
   */
  public static void launch(Context context, String phoneNumber, boolean isExpiredUser) {
    Intent intent = new Intent(context, ValidateActivity.class);
    intent.putExtra("phone_number", phoneNumber);
    intent.putExtra("is_expired_user", isExpiredUser);
    context.startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // Back returns to phone entry, keeping the expired-user flag, and closes this screen.
    Intent intent = new Intent(this, GetPhoneActivity.class);
    intent.putExtra("is_expired_user", isExpiredUser);
    startActivity(intent);
    finish();  }
}
