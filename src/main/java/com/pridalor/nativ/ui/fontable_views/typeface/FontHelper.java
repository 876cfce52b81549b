/*
 * Turns a numeric typeface index into an OpenSans typeface loaded from the app's assets and
 * applies it to a TextView. applyFont reads the index from a view's XML attributes, while
 * applyFontById takes it directly. Both go through getTypeface, which keeps loaded faces in a
 * static cache shared by every view in the process. applyDefaultFont skips both the index and the
 * cache and loads the regular asset directly.
 */
package com.pridalor.nativ.ui.fontable_views.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.pridalor.nativ.R;

import java.util.Hashtable;

public class FontHelper {

    /**
     * Keyed by the index exactly as passed, so distinct unknown indices such as 0 and 7 each get
     * their own entry, each holding a separate regular typeface.
     */
    private static Hashtable<Integer, Typeface> typefaceCache;

    static {
        typefaceCache = new Hashtable<>();
    }

    public static void applyFont(final Context context, final AttributeSet attrs, final TextView view) {
        // Only the typeface attribute of the FontableView styleable is read; a missing value gives
        // index 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableView);
        Integer typefaceIndex = a.getInteger(R.styleable.FontableView_typeface, 0);
        Typeface typeface = FontHelper.getTypeface(context, typefaceIndex);
        view.setTypeface(typeface);
        // The TypedArray goes back to the pool only after the index has been read and applied.
        a.recycle();
    }

    public static void applyDefaultFont(final TextView view) {
        Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        view.setTypeface(typeface);
    }

    public static Typeface getTypeface(final Context context, final Integer typefaceIndex) {
        Typeface typeface;
        try {
            // Unboxing a null index throws here, and the catch below turns that into a null
            // result.
            switch (typefaceIndex) {
                case 1:
                    if (typefaceCache.containsKey(typefaceIndex))
                        typeface = typefaceCache.get(typefaceIndex);
                    else {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
                        typefaceCache.put(typefaceIndex, typeface);
                    }
                    break;
                case 2:
                    if (typefaceCache.containsKey(typefaceIndex))
                        typeface = typefaceCache.get(typefaceIndex);
                    else {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
                        typefaceCache.put(typefaceIndex, typeface);
                    }
                    break;
                default:
                    if (typefaceCache.containsKey(typefaceIndex))
                        typeface = typefaceCache.get(typefaceIndex);
                    else {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
                        typefaceCache.put(typefaceIndex, typeface);
                    }
                    break;
            }
            return typeface;
        } catch (Exception e) {
            Log.e("fontChange", "Could not get typeface: " + e.getMessage());
            return null;
        }
    }

    public static boolean applyFontById(final Context context, final Integer typefaceIndex, final TextView view) {
        view.setTypeface(FontHelper.getTypeface(context, typefaceIndex));
        // Always reports true, whether or not a typeface was loaded.
        return true;
    }
}
