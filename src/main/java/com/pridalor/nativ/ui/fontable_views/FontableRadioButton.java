/*
 * A radio button whose typeface comes from the XML typeface attribute, is the regular face when
 * built in code, or is set later through setFont.
 */
package com.pridalor.nativ.ui.fontable_views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.pridalor.nativ.ui.fontable_views.typeface.FontHelper;

public class FontableRadioButton extends AppCompatRadioButton {
    public FontableRadioButton(Context context) {
        super(context);
        FontHelper.applyDefaultFont(this);
    }

    public FontableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, attrs, this);
    }

    public FontableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, attrs, this);
    }

    /**
     * Index 1 gives bold, 2 gives light and any other value gives regular; if loading fails, the
     * view gets a null typeface.
     */
    public void setFont(int typeface) {
        FontHelper.applyFontById(getContext(), typeface, this);
    }
}
