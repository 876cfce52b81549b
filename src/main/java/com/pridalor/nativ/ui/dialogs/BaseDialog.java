/*
 * Sets up a borderless dialog whose window fills the screen, then hands over to the subclass.
 * onCreate fixes the order: the title feature, the subclass layout, the window look, the
 * outside-tap dismiss and, last of all, initViews, so subclasses can already find their views.
 */
package com.pridalor.nativ.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pridalor.nativ.R;

/**
 * Full-window dialog with a transparent background. Subclasses supply the layout and bind their
 * views in initViews; a tap on R.id.outside_layout, when the layout has one, dismisses.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Filling the whole window lets the layout's own outside area catch taps around the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View outside = findViewById(R.id.outside_layout);
        if (outside != null) {
            outside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        initViews();
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();
}
