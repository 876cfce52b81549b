/*
 * An auto-complete text field whose XML constructors set the typeface from the typeface attribute
 * through FontHelper.applyFont.
 */
package com.pridalor.nativ.ui.fontable_views;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import com.pridalor.nativ.ui.fontable_views.typeface.FontHelper;

public class FontableAutoCompleteText extends AppCompatAutoCompleteTextView {
    /**
     * No font is applied when the field is built in code, so it keeps whatever typeface the theme
     * gives it.
     */
    public FontableAutoCompleteText(Context context) {
        super(context);
    }

    public FontableAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, attrs, this);
    }

    public FontableAutoCompleteText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, attrs, this);
    }
}
