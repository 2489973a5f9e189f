// Stand-in for MPAndroidChart 2.x's YAxis (not served): value range, label count/format and
// label position for one side of a bar or line chart.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private YAxisValueFormatter mValueFormatter;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mSpaceTop = 10f;
    private float mSpaceBottom = 10f;
    private boolean mStartAtZero = true;
    private float mAxisMax = Float.NaN;
    private float mAxisMin = Float.NaN;

    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        mValueFormatter = f;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    /** Percent of the data range left empty above the highest value. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }

    public float getSpaceBottom() {
        return mSpaceBottom;
    }

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void setAxisMaxValue(float max) {
        mAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        mAxisMin = min;
    }

    public void resetAxisMaxValue() {
        mAxisMax = Float.NaN;
    }

    public void resetAxisMinValue() {
        mAxisMin = Float.NaN;
    }

    /** The shown range {min, max} for data between dataMin and dataMax. */
    public float[] computeRange(float dataMin, float dataMax) {
        float min = dataMin, max = dataMax;
        if (mStartAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        float range = max - min;
        if (range == 0f) range = Math.abs(max) > 0 ? Math.abs(max) : 1f;
        float outMax = Float.isNaN(mAxisMax) ? max + range * mSpaceTop / 100f : mAxisMax;
        float outMin = !Float.isNaN(mAxisMin) ? mAxisMin
                : (mStartAtZero && min >= 0f) ? 0f : min - range * mSpaceBottom / 100f;
        if (outMax <= outMin) outMax = outMin + 1f;
        return new float[] {outMin, outMax};
    }

    /** Label values between min and max: exactly labelCount if forced, else round steps. */
    public float[] computeLabels(float min, float max) {
        int n = mLabelCount;
        if (mForceLabels) {
            float[] out = new float[n];
            for (int i = 0; i < n; i++) out[i] = min + (max - min) * i / (n - 1);
            return out;
        }
        double raw = (max - min) / (double) (n - 1);
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag, step = 10 * mag;
        for (double nice : new double[] {1, 2, 2.5, 5, 10}) {
            if (Math.abs(nice - norm) < Math.abs(step / mag - norm)) step = nice * mag;
        }
        double first = Math.ceil(min / step) * step;
        int count = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] out = new float[Math.max(0, count)];
        for (int i = 0; i < out.length; i++) out[i] = (float) (first + i * step);
        return out;
    }

    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) return mValueFormatter.getFormattedValue(value, this);
        return Utils.formatNumber(value, value == Math.rint(value) ? 0 : 1, true);
    }
}
