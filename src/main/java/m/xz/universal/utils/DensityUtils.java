/*
 * Converts dp to whole pixels using the display density, rounding half up: 10 dp at 2.625 is
 * 26.25, giving 26.
 */
package m.xz.universal.utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
