/*
 * A text view that shows bold text when built in code, and otherwise takes its typeface from the
 * XML typeface attribute.
 */
package com.pridalor.nativ.ui.fontable_views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pridalor.nativ.ui.fontable_views.typeface.FontHelper;

public class FontableBoldTextView extends AppCompatTextView {
    /**
     * Built in code, this gets the bold face.
     */
    public FontableBoldTextView(Context context) {
        super(context);
        // Index 1 is the case that FontHelper.getTypeface maps to the bold asset, which is cached
        // after the first load.
        FontHelper.applyFontById(context, 1, this);
    }

    public FontableBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, attrs, this);
    }

    public FontableBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.applyFont(context, attrs, this);
    }
}
