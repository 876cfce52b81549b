/*
 * Collects a free-text comment on a report and sends it through ApproveChangesTask, with "1" from
 * the ok button or "2" from the not-ok button. While a request is running, all three buttons are
 * dimmed and made unclickable, and the dialog cannot be cancelled. If the request fails, the locks
 * are undone and a Hebrew toast is shown so the user can retry. If it succeeds, the dialog is
 * dismissed and then the listener's onError is called. The close button clears the dismiss
 * listener before dismissing, so closing never reaches the listener.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.Report;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.ApproveChangesTask;

public class CommentOnChangesDialog extends BaseDialog {
    /**
     * Called through onError only after a successful request has dismissed the dialog. May be
     * null, and both uses check for that.
     */
    private final ErrorCallback listener;
    /**
     * Supplies the id sent to the task. Appending "" turns it into a string, so an id of 42 is
     * sent as "42".
     */
    private ReportArrayItem report;
    /**
     * Context used only to show the failure toast.
     */
    private Context context;

    public CommentOnChangesDialog(Context context, ReportArrayItem report, ErrorCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.report = report;
    }

    @Override
    protected void initViews() {
        final EditText desc = findViewById(R.id.report_details_approve_changes_desc);
        final View okBtn = findViewById(R.id.txtDialogOneBtnOk);
        final View notOkBtn = findViewById(R.id.txtDialogOneBtnNotOk);
        final View closeBtn = findViewById(R.id.txtDialogOneBtnCancel);
        // The dismiss listener is only ever set on the success paths below, so clearing it here
        // keeps a plain close from calling the listener.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setOnDismissListener(null);
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Everything is locked before the task starts so that a second tap cannot start a
                // duplicate request, or close the dialog, while this one is in flight.
                okBtn.setClickable(false);
                notOkBtn.setClickable(false);
                closeBtn.setClickable(false);
                okBtn.setAlpha(0.5f);
                notOkBtn.setAlpha(0.5f);
                closeBtn.setAlpha(0.5f);
                setCancelable(false);
                // The comment text is read at tap time, so an empty field sends an empty string.
                // Both callbacks do their UI work through okBtn.post, which runs it on the view's
                // thread even if the task calls back from another thread.
                new ApproveChangesTask(report.getId() + "", "1", desc.getText().toString(), new ResultCallback<Report>() {
                    @Override
                    public void onResult(Report result) {
                        Log.d("wow", "good");
                        okBtn.post(new Runnable() {
                            public void run() {
                                // The dismiss listener is attached just before dismiss, so the
                                // listener runs only on success and only once the dialog is gone.
                                setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        if (listener != null) {
                                            listener.onError();
                                        }
                                    }
                                });
                                dismiss();
                            }
                        });
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError() {
                        Log.d("wow", "fail");
                        okBtn.post(new Runnable() {
                            public void run() {
                                // Reverses every lock set in the click handler, including
                                // cancelability, so the dialog can be retried or closed again.
                                okBtn.setClickable(true);
                                notOkBtn.setClickable(true);
                                closeBtn.setClickable(true);
                                okBtn.setAlpha(1.0f);
                                notOkBtn.setAlpha(1.0f);
                                closeBtn.setAlpha(1.0f);
                                setCancelable(true);
                                Toast.makeText(context, "לא ניתן לבצע את הפעולה האחרונה בשלמותה", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).execute();
            }
        });
        // Same flow as the ok button, except that "2" is sent instead of "1". Any change to the
        // locking or the callbacks must be made in both handlers to keep them matching.
        notOkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                okBtn.setClickable(false);
                notOkBtn.setClickable(false);
                closeBtn.setClickable(false);
                okBtn.setAlpha(0.5f);
                notOkBtn.setAlpha(0.5f);
                closeBtn.setAlpha(0.5f);
                setCancelable(false);
                new ApproveChangesTask(report.getId() + "", "2", desc.getText().toString(), new ResultCallback<Report>() {
                    @Override
                    public void onResult(Report result) {
                        Log.d("wow", "good");
                        okBtn.post(new Runnable() {
                            public void run() {
                                setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        if (listener != null) {
                                            listener.onError();
                                        }
                                    }
                                });
                                dismiss();
                            }
                        });
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError() {
                        Log.d("wow", "fail");
                        okBtn.post(new Runnable() {
                            public void run() {
                                okBtn.setClickable(true);
                                notOkBtn.setClickable(true);
                                closeBtn.setClickable(true);
                                okBtn.setAlpha(1.0f);
                                notOkBtn.setAlpha(1.0f);
                                closeBtn.setAlpha(1.0f);
                                setCancelable(true);
                                Toast.makeText(context, "לא ניתן לבצע את הפעולה האחרונה בשלמותה", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).execute();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_comment_on_changes;
    }
}
