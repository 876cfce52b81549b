/*
 * Converts dp to pixels using the screen density.
 */
package com.pridalor.nativ.storage;

import android.content.Context;

public class DimensionUtil {

    /**
     * Density-independent pixels to screen pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        // At density 2.75, 10 dp gives 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
