/*
 * Shows one admin message from a posted report and lets the user send a text reply to it.
 * loadMessage first finds the report item and the chosen message from the intent extras.
 * setupListeners then shows the message's admin, body and formatted date, and wires the send
 * button, which stays dimmed and disabled while the text is empty. A reply goes through
 * FeedbackResponseTask with its result posted back to the main thread: success shows a thanks
 * dialog that closes the screen when dismissed, while failure re-enables the button.
 */
package com.pridalor.nativ.ui.activities.reports;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.clientsdk.model.ReportArrayItemUserMessagesItem;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.framework.network.FeedbackResponseTask;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.ui.dialogs.ThanksForReplayDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReplayFormActivity extends Activity {

    private String thumbnail;
    private String videoLink;
    private ReportDraft report;
    private ReportArrayItemUserMessagesItem messageItem;
    private ReportArrayItem replayItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_replay_form);
        // loadMessage must run first, since bindReplayData reads messageItem and the send button
        // reads replayItem.
        loadMessage();
        setupListeners();
    }

    private void setupListeners() {
        bindReplayData();
        final EditText editText = findViewById(R.id.edit_text);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field dims the button to half alpha and makes it unclickable. Any text,
                // even spaces only, enables it, because a string of spaces is not empty.
                if (s.toString().isEmpty()) {
                    findViewById(R.id.save_btn).setAlpha(0.5f);
                    findViewById(R.id.save_btn).setClickable(false);
                } else {
                    findViewById(R.id.save_btn).setAlpha(1f);
                    findViewById(R.id.save_btn).setClickable(true);
                }
            }
        });

        // Created while onCreate runs, so the posted callbacks run on the main thread.
        final Handler handler = new Handler();
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not clickable again until this send fails, so a reply is sent once.
                v.setClickable(false);
                findViewById(R.id.pb).setVisibility(View.VISIBLE);
                // The report item's id is sent as text; for example, id 17 is sent as "17".
                FeedbackResponseTask task = new FeedbackResponseTask(String.valueOf(replayItem.getId()), editText.getText().toString(), new ResultCallback<Empty>() {
                    @Override
                    public void onResult(Empty result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // No dialog once the user has left this screen.
                                if (isFinishing())
                                    return;
                                findViewById(R.id.pb).setVisibility(View.GONE);
                                final ThanksForReplayDialog dialog = new ThanksForReplayDialog(ReplayFormActivity.this);

                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.pb).setVisibility(View.GONE);
                                // Re-enabling the button lets the user retry the same reply.
                                findViewById(R.id.save_btn).setClickable(true);
                                Toast.makeText(ReplayFormActivity.this, "שגיאה בשליחת התגובה - אנא נסו שוב בעוד מספר דקות", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                task.execute();
            }
        });

        // The field starts empty and afterTextChanged has not run yet, so the disabled state is
        // set here.
        findViewById(R.id.save_btn).setAlpha(0.5f);
        findViewById(R.id.save_btn).setClickable(false);
    }

    private void bindReplayData() {
        TextView name = findViewById(R.id.name);
        TextView date = findViewById(R.id.date);
        TextView body = findViewById(R.id.body);

        name.setText(messageItem.getAdmin());

        body.setText(messageItem.getBody());
        // The source pattern expects milliseconds and an RFC 822 zone offset such as +0200. The
        // result is shown in the device's default zone as day.month.year, hour:minute. If parsing
        // fails, d keeps the time of this call, so the current moment is shown.
        SimpleDateFormat sdfDestination = new SimpleDateFormat("dd.MM.yyyy, HH:mm");

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date d = new Date();
        try {
            d = myFormat.parse(messageItem.getCreatedAt());
        } catch (ParseException e) {
            if (e != null) {
                AppLogger.errorSafe("ImageLoaderUtil", e.getMessage());
                e.printStackTrace();
            }
        }

        date.setText(sdfDestination.format(d));
        // The reply button is hidden because this screen is already the reply form.
        findViewById(R.id.replay_btn).setVisibility(View.GONE);
    }

    /**
     * The id extra is read as an int, defaulting to 0 when only the thumbnail extra is present. A
     * message_number of -1 means no index was given and leaves messageItem null.
     */
    private void loadMessage() {
        if (getIntent().hasExtra("id") || getIntent().hasExtra("thumbnail")) {
            int id = getIntent().getIntExtra("id", 0);
            report = new ReportDraft();
            replayItem = PostedReportsManager.getInstance().findPendingItem(id);
            report.loadFromItem(replayItem);

            thumbnail = getIntent().getStringExtra("thumbnail");
            videoLink = getIntent().getStringExtra("video_link");

            int index = getIntent().getIntExtra("message_number", -1);
            if (index != -1) {
                messageItem = replayItem.getUserMessages().get(index);
            }

        }
    }

    /**
     * position is the index into the item's user-message list and is read back as message_number.
     */
    public static void startReplay(Context context, int id, String thumbnail, String videoLink, int position) {
        Intent intent = new Intent(context, ReplayFormActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("thumbnail", thumbnail);
        intent.putExtra("video_link", videoLink);
        intent.putExtra("message_number", position);

        context.startActivity(intent);
    }
}
