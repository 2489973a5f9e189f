// Stand-in for MPAndroidChart 2.x's ChartData (not served): the x labels and data sets a
// chart draws; value-text settings given here are passed on to every set.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected List<String> mXVals;
    protected List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    protected static <S> List<S> listOf(S set) {
        List<S> l = new ArrayList<S>();
        if (set != null) l.add(set);
        return l;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    /** Number of entries over all data sets. */
    public int getYValCount() {
        int n = 0;
        for (T set : mDataSets) n += set.getEntryCount();
        return n;
    }

    public int getEntryCount() {
        return getYValCount();
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) if (set.getEntryCount() > 0) min = Math.min(min, set.getYMin());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) if (set.getEntryCount() > 0) max = Math.max(max, set.getYMax());
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    public void setValueTextSize(float sizeDp) {
        for (T set : mDataSets) set.setValueTextSize(sizeDp);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) set.setValueTextColor(color);
    }

    public void setValueTypeface(Typeface tf) {
        for (T set : mDataSets) set.setValueTypeface(tf);
    }

    public void setValueFormatter(ValueFormatter f) {
        for (T set : mDataSets) set.setValueFormatter(f);
    }
}
