/*
 * Shows a declaration screen for a report draft and sends the draft once the user confirms their
 * ID number. launch puts the draft in a static field and starts the activity. onCreate takes the
 * draft from there or, after a configuration change, from the retained instance, and finishes at
 * once if neither has one. The two text lines combine the stored user's name and phone, today's
 * date and the date parsed from the draft key. Send compares the typed ID to the stored user's idn
 * and, on a match, submits the draft with ReportFormTask, refreshing posted reports and closing on
 * success.
 */
package com.pridalor.nativ.ui.activities.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.framework.network.ReportFormTask;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.dialogs.OneButtonDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeclarationActivity extends BaseActivity {

    /**
     * Handoff slot between launch and onCreate; it is static so it outlives the calling activity.
     */
    private static ReportDraft pendingRequest;
    /**
     * The draft this screen sends; onRetainCustomNonConfigurationInstance returns it so that it
     * survives configuration changes.
     */
    private ReportDraft request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration);

        // Prefers the draft just handed over by launch, and otherwise uses the one retained over a
        // configuration change.
        request = pendingRequest != null ? pendingRequest : (ReportDraft) getLastCustomNonConfigurationInstance();
        // Cleared so each launch is consumed once. A recreated screen keeps its draft through
        // onRetainCustomNonConfigurationInstance; after a process restore there is none to send.
        pendingRequest = null;
        // With no draft there is nothing to declare, so the screen closes before any view is set
        // up.
        if (request == null) {
            finish();
            return;
        }

        initViews();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return request;
    }



    private void initViews()
    {

        final EditText idField = findViewById(R.id.id_edit_text);
        final TextView line2 = findViewById(R.id.line2);
        // Reads the draft key as a timestamp with milliseconds and a numeric zone offset, such as
        // +0200, which Z matches in SimpleDateFormat.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        Date date = null;
        try {
            // A key that does not match leaves date null, and line2 keeps the text from the
            // layout.
            date = dateFormat.parse(request.getDraftKey());
        } catch (ParseException e) {
            if (e != null) {
                AppLogger.errorSafe("DeclarationActivity", e.getMessage());
                e.printStackTrace();
            }
        }


        // The parsed time is shown as day.month.year in the device's default time zone.
        SimpleDateFormat dateFormatString = new SimpleDateFormat("dd.MM.yyyy");

        if (date != null) {
            line2.setText("אני מצהיר בזאת כי כל הפרטים שמילאתי בטופס זה שמתייחס לסרטון שתיעד אירוע שאירע בתאריך " + dateFormatString.format(date) + " נכונים למיטב הבנתי וידיעתי.");
        }


        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String id = idField.getText().toString();

                // Sending goes ahead only when the typed text equals the stored user's idn
                // exactly, with no trimming; a stored user must exist here.
                if (id.equals(AppSettings.getInstance().getUser().getIdn())) {
                    findViewById(R.id.idn_error).setVisibility(View.INVISIBLE);
                    // Progress is shown before the task starts, and both outcomes hide it again.
                    findViewById(R.id.pb).setVisibility(View.VISIBLE);

                    final Handler handler = new Handler();

                    new ReportFormTask(request, new ResultCallback<Empty>() {
                        @Override
                        public void onResult(Empty empty) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the posted reports are refreshed before the
                                    // screen closes.
                                    PostedReportsManager.getInstance().refreshPostedReports();
                                    findViewById(R.id.pb).setVisibility(View.INVISIBLE);
                                    finish();
                                }
                            });
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the screen stays open with the draft intact, so
                                    // Send can be pressed again.
                                    new OneButtonDialog(DeclarationActivity.this, "בעיה בשליחה", "אנא נסו שוב בעוד מספר דקות", "המשך").show();
                                    findViewById(R.id.pb).setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }).execute();
                }
                else {
                    View idnError = findViewById(R.id.idn_error);
                    // The error view is shown only if the layout contains it.
                    if (idnError != null) {
                        idnError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        idField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The button is dimmed and disabled whenever the field is empty, and enabled as
                // soon as any character is typed.
                if (s.toString().length() > 0) {
                    findViewById(R.id.send_btn).setAlpha(1);
                    findViewById(R.id.send_btn).setEnabled(true);
                }
                else {
                    findViewById(R.id.send_btn).setAlpha(0.5f);
                    findViewById(R.id.send_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The header is rebuilt after every edit, which also refreshes today's date in it.
                updateHeader();
            }
        });

        updateHeader();
    }

    /**
     * Builds line1 from the stored user's name and phone and today's date; it needs a stored user.
     */
    private void updateHeader() {
        String name = AppSettings.getInstance().getUser().getName();
        String phone = AppSettings.getInstance().getUser().getPhone();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String dateText = dateFormat.format(new Date());

        ((TextView) findViewById(R.id.line1)).setText("אני," + " " + name + ",  בעל טלפון נייד שמספרו " + phone + ",  מילאתי את פרטי טופס זה בתאריך " + dateText + ".");
    }

    /**
     * Stores the draft where the new screen's onCreate will take it, starts that screen and
     * finishes the calling activity.
     */
    public static void launch(Activity activity, ReportDraft request) {
        pendingRequest = request;
        activity.startActivity(new Intent(activity, DeclarationActivity.class));
        activity.finish();
    }
}
