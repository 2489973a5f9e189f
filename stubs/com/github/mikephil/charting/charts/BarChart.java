// Stand-in for MPAndroidChart 2.x's BarChart (not served): keeps the bar data it is given
// and draws each entry as a filled rectangle in its set's colour within its x slot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    /** Bar {left, top, right, bottom} for an entry of data set d. */
    public float[] getBarBounds(int d, Entry e) {
        BarDataSet set = mData.getDataSetByIndex(d);
        int sets = Math.max(1, mData.getDataSetCount());
        float group = slotWidth() * (1f - set.getBarSpace());
        float barW = group / sets;
        float left = xPix(e.getXIndex()) - group / 2f + d * barW;
        float zero = yPix(Math.max(mYMin, Math.min(mYMax, 0f)));
        float y = yPix(e.getVal());
        return new float[] {left, Math.min(y, zero), left + barW, Math.max(y, zero)};
    }

    @Override
    protected void drawData(Canvas c) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            BarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getYVals().get(i);
                float[] b = getBarBounds(d, e);
                if (mDrawBarShadow) {
                    mPaint.setColor(0xFFD7D7D7);
                    c.drawRect(b[0], mContentRect.top, b[2], mContentRect.bottom, mPaint);
                }
                mPaint.setColor(set.getColor(i));
                c.drawRect(b[0], b[1], b[2], b[3], mPaint);
                if (isHighlighted(e.getXIndex(), d)) {
                    mPaint.setColor(0x78000000);
                    c.drawRect(b[0], b[1], b[2], b[3], mPaint);
                }
            }
        }
    }

    @Override
    protected float[] valuePosition(int d, Entry e) {
        float[] b = getBarBounds(d, e);
        float size = dp(mData.getDataSetByIndex(d).getValueTextSize());
        boolean negative = e.getVal() < 0;
        float y;
        if (mDrawValueAboveBar) y = negative ? b[3] + size + dp(2) : b[1] - dp(3);
        else y = negative ? b[3] - dp(3) : b[1] + size + dp(2);
        return new float[] {(b[0] + b[2]) / 2f, y};
    }
}
