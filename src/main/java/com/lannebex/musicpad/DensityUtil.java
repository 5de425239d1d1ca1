/*
 * Multiplies dp by the display density and adds 0.5 before truncating, which rounds to the nearest
 * pixel: 2 dp at density 1.75 gives 3.5 + 0.5 = 4.
 */
package com.lannebex.musicpad;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the current display.
 */
public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
