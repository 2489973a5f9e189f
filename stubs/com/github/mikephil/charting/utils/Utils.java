// Stand-in for MPAndroidChart 2.x's Utils (not served): number formatting and dp-to-pixel
// conversion.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

import java.math.RoundingMode;
import java.text.NumberFormat;

public final class Utils {

    private Utils() {
    }

    /**
     * Rounds half up to digitCount decimals, with the locale's thousands separator when asked,
     * e.g. (1234.5f, 0, true) gives "1,235" in an English locale.
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setGroupingUsed(separateThousands);
        f.setMinimumFractionDigits(Math.max(0, digitCount));
        f.setMaximumFractionDigits(Math.max(0, digitCount));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(new java.math.BigDecimal(Float.toString(number)));
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
