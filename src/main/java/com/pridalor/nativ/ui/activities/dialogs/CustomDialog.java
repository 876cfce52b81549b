/*
 * Configurable two-button dialog set up through chained setters before it is shown. The setters
 * only store title, body, button texts and callbacks; initViews, an override of BaseDialog, copies
 * them into the dialog_custom layout and hides any part without text. Values set after initViews
 * has run are not shown, since nothing copies them again. Clicks on either button go to onClick,
 * which forwards to the matching ErrorCallback; neither branch dismisses the dialog.
 */
package com.pridalor.nativ.ui.activities.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.ui.dialogs.BaseDialog;
import com.pridalor.nativ.ui.fontable_views.FontableTextView;

public class CustomDialog extends BaseDialog implements View.OnClickListener {

	private String title, body;
	private String okText;
	private String cancelText;
	private ErrorCallback okListener, cancelListener;

	public CustomDialog(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		FontableTextView mTvTitle = findViewById(R.id.dialog_custom_title);
		TextView mTvBody = findViewById(R.id.dialog_custom_body);
		FontableTextView mTvOk = findViewById(R.id.dialog_custom_ok);
		FontableTextView mTvCancel = findViewById(R.id.dialog_custom_cancel);

		mTvTitle.setText(title);

		if (body != null)
			mTvBody.setText(body);

		// A null or empty body hides the body view, so only non-empty text takes up space.
		if (body != null && !body.isEmpty()) {
			mTvBody.setVisibility(View.VISIBLE);
		} else {
			mTvBody.setVisibility(View.GONE);
		}

		// A button appears only when its text was set; a null text hides it, while an empty string
		// still shows an empty button.
		if (okText != null) {
			mTvOk.setText(okText);
			mTvOk.setVisibility(View.VISIBLE);
		} else {
			mTvOk.setVisibility(View.GONE);
		}

		if (cancelText != null) {
			mTvCancel.setText(cancelText);
			mTvCancel.setVisibility(View.VISIBLE);
		} else {
			mTvCancel.setVisibility(View.GONE);
		}

		// Both buttons share this dialog as their listener, so onClick tells them apart by view
		// id.
		mTvOk.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
	}

	public CustomDialog setTitle(String pTitle) {
		title = pTitle;
		return this;
	}

	public CustomDialog setBody(String pBody) {
		body = pBody;
		return this;
	}

	public CustomDialog setOkText(String pOkText) {
		okText = pOkText;
		return this;
	}

	public CustomDialog setCancelText(String pCancelText) {
		cancelText = pCancelText;
		return this;
	}

	public ErrorCallback getOkListener() {
		return okListener;
	}

	public CustomDialog setOkListener(ErrorCallback okListener) {
		this.okListener = okListener;
		return this;
	}

	public ErrorCallback getCancelListener() {
		return cancelListener;
	}

	public CustomDialog setCancelListener(ErrorCallback cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}

	/**
	 * Wraps setCancelable so the call can be chained with the other setters.
	 */
	public CustomDialog withCancelable(boolean pCancelable) {
		setCancelable(pCancelable);
		return this;
	}

	@Override
	public void onClick(View v) {
		// Each button calls only its own callback; the dialog stays open unless that callback
		// closes it.
		switch (v.getId()) {
			case R.id.dialog_custom_ok:
				getOkListener().onError();
				break;
			case R.id.dialog_custom_cancel:
				getCancelListener().onError();
				break;
		}
	}

	@Override
	public void show() {
		// The animation style is set on the window before super.show so the entrance already uses
		// R.style.MyAnimation.
		getWindow().getAttributes().windowAnimations = R.style.MyAnimation;
		super.show();
	}

	@Override
	protected int getLayoutId() {

		return R.layout.dialog_custom;
	}


}
