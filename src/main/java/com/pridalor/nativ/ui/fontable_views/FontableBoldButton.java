/*
 * A button that shows bold text when built in code, and otherwise takes its typeface from the XML
 * typeface attribute.
 */
package com.pridalor.nativ.ui.fontable_views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.pridalor.nativ.ui.fontable_views.typeface.FontHelper;

public class FontableBoldButton extends AppCompatButton {
    /**
     * Built in code, this gets the bold face.
     */
    public FontableBoldButton(Context context) {
        super(context);
        // Index 1 is the case that FontHelper.getTypeface maps to the bold asset, which is cached
        // after the first load.
        FontHelper.applyFontById(context, 1, this);
    }

    public FontableBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, attrs, this);
    }

    public FontableBoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, attrs, this);
    }
}
