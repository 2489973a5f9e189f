// Stand-in for MPAndroidChart 2.x's PieData (not served): slice labels plus the one pie
// data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}
