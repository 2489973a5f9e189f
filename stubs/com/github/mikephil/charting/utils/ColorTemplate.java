// Stand-in for MPAndroidChart 2.x's ColorTemplate (not served): a few fixed colour palettes
// (our own picks) and the Holo blue.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    private ColorTemplate() {
    }

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(186, 230, 150), Color.rgb(250, 235, 150), Color.rgb(250, 200, 150),
            Color.rgb(150, 215, 240), Color.rgb(240, 150, 170)};

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(220, 60, 120), Color.rgb(250, 150, 20), Color.rgb(245, 210, 40),
            Color.rgb(110, 200, 90), Color.rgb(50, 160, 220)};

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 40, 50), Color.rgb(235, 110, 20), Color.rgb(240, 190, 20),
            Color.rgb(100, 160, 60), Color.rgb(30, 110, 170)};

    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 235, 240), Color.rgb(160, 215, 225), Color.rgb(120, 190, 200),
            Color.rgb(90, 160, 170), Color.rgb(50, 110, 120)};

    public static final int[] PASTEL_COLORS = {
            Color.rgb(70, 90, 130), Color.rgb(150, 100, 120), Color.rgb(210, 160, 130),
            Color.rgb(140, 170, 140), Color.rgb(190, 190, 210)};

    /** Android's Holo blue, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
