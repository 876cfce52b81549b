/*
 * Single-button message dialog whose title, message and button text are fixed in the constructor.
 * initViews fills the popup_one_button layout from those fields, and the button runs the optional
 * callback and then dismisses the dialog.
 */
package com.pridalor.nativ.ui.activities.dialogs;

import android.content.Context;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.ui.dialogs.BaseDialog;
import com.pridalor.nativ.ui.fontable_views.FontableTextView;

public class OneButtonDialog extends BaseDialog {
	FontableTextView titleView;
	FontableTextView messageView;
	FontableTextView okButtonView;

	String title;
	String message;
	String buttonText;
	private final ErrorCallback okListener;

    public OneButtonDialog(Context context, String title, String message, String buttonText) {
        // The four-argument form passes a null callback, so the button only dismisses.
        this(context, title, message, buttonText, null);
    }

	public OneButtonDialog(Context context, String title, String message, String buttonText, ErrorCallback okListener) {
		super(context);
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
		this.okListener = okListener;
	}

	@Override
	protected void initViews() {
		titleView = findViewById(R.id.txtDialogOneTitle);
	    messageView = findViewById(R.id.txtDialogOneMessage);
	    okButtonView = findViewById(R.id.txtDialogOneBtnOk);

		titleView.setText(title);
		messageView.setText(message);
	    okButtonView.setText(buttonText);

	    okButtonView.setOnClickListener(new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            // The callback runs before dismiss, while the dialog is still showing; a null
	            // callback is skipped and the dialog closes anyway.
	            if(okListener!=null){
	                okListener.onError();
	            }
	            OneButtonDialog.this.dismiss();
	        }
	    });
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popup_one_button;
	}
}
