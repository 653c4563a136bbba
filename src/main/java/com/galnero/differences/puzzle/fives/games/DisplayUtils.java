/*
 * Two small maths helpers: dp to pixels rounded to the nearest whole pixel (for example 3 dp at
 * density 1.5 gives 5), and a vector's length.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.Context;

public class DisplayUtils
{
    /** Density independent pixels to whole pixels. */
    public static int dpToPx(Context context, float dp)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Length of the vector (dx, dy). */
    public static float distance(float dx, float dy)
    {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
