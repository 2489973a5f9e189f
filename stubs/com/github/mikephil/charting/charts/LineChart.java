// Stand-in for MPAndroidChart 2.x's LineChart (not served): keeps the line data it is given
// and draws each set as a polyline through its points with a circle on each point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas c) {
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            LineDataSet set = mData.getDataSetByIndex(d);
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                if (first) path.moveTo(xPix(e.getXIndex()), yPix(e.getVal()));
                else path.lineTo(xPix(e.getXIndex()), yPix(e.getVal()));
                first = false;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setPathEffect(set.getDashPathEffect());
            c.drawPath(path, mPaint);
            mPaint.setPathEffect(null);

            if (mIndicesToHighlight != null) {
                mPaint.setColor(0x80000000);
                mPaint.setStrokeWidth(dp(1));
                mPaint.setPathEffect(set.getDashPathEffectHighlight());
                for (Highlight h : mIndicesToHighlight) {
                    Entry e = h == null || h.getDataSetIndex() != d ? null : set.getEntryForXIndex(h.getXIndex());
                    if (e == null) continue;
                    float x = xPix(e.getXIndex()), y = yPix(e.getVal());
                    c.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
                    c.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
                }
                mPaint.setPathEffect(null);
            }

            mPaint.setStyle(Paint.Style.FILL);
            float r = dp(set.getCircleSize());
            for (Entry e : set.getYVals()) {
                float x = xPix(e.getXIndex()), y = yPix(e.getVal());
                mPaint.setColor(set.getCircleColor());
                c.drawCircle(x, y, r, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(0xFFFFFFFF);
                    c.drawCircle(x, y, r / 2f, mPaint);
                }
            }
        }
    }
}
