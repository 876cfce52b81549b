/*
 * Applies a Typeface to a text span for both measuring and drawing, and fakes any bold or italic
 * that the paint's earlier typeface had but the new one lacks.
 */
package com.pridalor.nativ.ui.custom_views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws its text with the given Typeface. A null Typeface leaves the paint's
 * own typeface in place.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring with the same typeface as drawing keeps the span's measured width equal to the
        // glyphs drawn.
        applyCustomTypeFace(paint, newType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        if (tf == null) {
            return;
        }
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Keeps the bold/italic that the old typeface asked for but the new one lacks.
        int fake = oldStyle & ~tf.getStyle();
        // Example: an old BOLD_ITALIC (3) and a new BOLD (1) give fake = 3 & ~1 = 2, so only the
        // italic is faked, by skewing.
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
