// Stand-in for MPAndroidChart 2.x's DataSet (not served): the entries of one series with
// the label, colours and value-text settings the charts draw it with.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> {

    protected List<E> mYVals;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private float mValueTextSize = 9f;
    private int mValueTextColor = 0xFF000000;
    private Typeface mValueTypeface;
    private ValueFormatter mValueFormatter;

    public DataSet(List<E> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<E>();
        mLabel = label;
        mColors.add(ColorTemplate.getHoloBlue());
    }

    public List<E> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public String getLabel() {
        return mLabel;
    }

    /** The first entry at the given x index, or null. */
    public E getEntryForXIndex(int xIndex) {
        for (E e : mYVals) {
            if (e.getXIndex() == xIndex) return e;
        }
        return null;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (E e : mYVals) min = Math.min(min, e.getVal());
        return mYVals.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (E e : mYVals) max = Math.max(max, e.getVal());
        return mYVals.isEmpty() ? 0f : max;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (E e : mYVals) sum += Math.abs(e.getVal());
        return sum;
    }

    public void setColor(int color) {
        mColors = new ArrayList<Integer>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = new ArrayList<Integer>(colors);
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public int getColor() {
        return getColor(0);
    }

    /** Colours repeat from the start when there are more entries than colours. */
    public int getColor(int index) {
        return mColors.isEmpty() ? ColorTemplate.getHoloBlue() : mColors.get(index % mColors.size());
    }

    public void setValueTextSize(float sizeDp) {
        mValueTextSize = sizeDp;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Formats a value with this set's formatter, or with 0 or 1 decimals when none is set. */
    public String formatValue(float value, Entry e, int dataSetIndex) {
        if (mValueFormatter != null) return mValueFormatter.getFormattedValue(value, e, dataSetIndex);
        return com.github.mikephil.charting.utils.Utils.formatNumber(value, value == Math.rint(value) ? 0 : 1, true);
    }
}
