/*
 * A button whose typeface comes from the XML typeface attribute, or is the regular face when the
 * button is built in code.
 */
package com.pridalor.nativ.ui.fontable_views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.pridalor.nativ.ui.fontable_views.typeface.FontHelper;

public class FontableButton extends AppCompatButton {
    public FontableButton(Context context) {
        super(context);
        // applyDefaultFont reads the regular asset afresh on each call instead of going through
        // the typeface cache.
        FontHelper.applyDefaultFont(this);
    }

    public FontableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, attrs, this);
    }

    public FontableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, attrs, this);
    }
}
