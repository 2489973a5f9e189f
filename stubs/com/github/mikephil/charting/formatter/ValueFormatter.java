// Stand-in for MPAndroidChart 2.x's ValueFormatter (not served): turns a drawn data value
// into its label (the type ChartData.setValueFormatter takes).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
