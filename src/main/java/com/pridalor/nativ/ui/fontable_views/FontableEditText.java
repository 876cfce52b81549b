/*
 * A text input whose XML constructors set the typeface from the typeface attribute; an unset
 * attribute gives index 0, which is the regular face.
 */
package com.pridalor.nativ.ui.fontable_views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.pridalor.nativ.ui.fontable_views.typeface.FontHelper;

public class FontableEditText extends AppCompatEditText {
    public FontableEditText(Context context) {
        // No typeface is set here, so a field built in code keeps the theme's font.
        super(context);
    }

    public FontableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, attrs, this);
    }

    public FontableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, attrs, this);
    }
}
