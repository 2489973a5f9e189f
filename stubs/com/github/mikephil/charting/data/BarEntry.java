// Stand-in for MPAndroidChart 2.x's BarEntry (not served): an Entry drawn as one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
