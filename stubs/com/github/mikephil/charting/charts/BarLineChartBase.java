// Stand-in for MPAndroidChart 2.x's BarLineChartBase (not served): the x/y axes, grid,
// limit lines, value labels and marker shared by BarChart and LineChart. Each x index gets
// an equal slot; values map linearly onto the left axis range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = 0xFFF0F0F0;
    private boolean mPinchZoom, mDragEnabled = true, mScaleEnabled = true;
    protected int mMaxVisibleCount = 100;
    private MarkerView mMarkerView;
    protected float mYMin, mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    /** Value labels are drawn only while the chart has at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public MarkerView getMarkerView() {
        return mMarkerView;
    }

    protected int getXSlotCount() {
        int n = mData.getXValCount();
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) n = Math.max(n, e.getXIndex() + 1);
        }
        return Math.max(1, n);
    }

    protected float slotWidth() {
        return mContentRect.width() / getXSlotCount();
    }

    /** Pixel x of the middle of an x index's slot. */
    protected float xPix(int xIndex) {
        return mContentRect.left + (xIndex + 0.5f) * slotWidth();
    }

    /** Pixel y of a value on the left axis range. */
    protected float yPix(float val) {
        return mContentRect.bottom - (val - mYMin) / (mYMax - mYMin) * mContentRect.height();
    }

    @Override
    protected void drawChart(Canvas c, RectF content) {
        float[] range = mAxisLeft.computeRange(mData.getYMin(), mData.getYMax());
        mYMin = range[0];
        mYMax = range[1];
        float[] leftLabels = mAxisLeft.computeLabels(mYMin, mYMax);
        float[] rightLabels = mAxisRight.computeLabels(mYMin, mYMax);
        if (mAxisLeft.isEnabled() && mAxisLeft.getLabelPosition() == YAxisLabelPosition.OUTSIDE_CHART) {
            content.left += labelWidth(mAxisLeft, leftLabels) + dp(mAxisLeft.getXOffset());
        }
        if (mAxisRight.isEnabled() && mAxisRight.getLabelPosition() == YAxisLabelPosition.OUTSIDE_CHART) {
            content.right -= labelWidth(mAxisRight, rightLabels) + dp(mAxisRight.getXOffset());
        }
        XAxisPosition xPos = mXAxis.getPosition();
        float xLabelH = dp(mXAxis.getTextSize()) + dp(mXAxis.getYOffset());
        if (mXAxis.isEnabled()) {
            if (xPos == XAxisPosition.BOTTOM || xPos == XAxisPosition.BOTH_SIDED) content.bottom -= xLabelH;
            if (xPos == XAxisPosition.TOP || xPos == XAxisPosition.BOTH_SIDED) content.top += xLabelH;
        }
        mContentRect = content;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            c.drawRect(content, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.5f));
        mPaint.setColor(0xFFBBBBBB);
        if (mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
            for (float v : leftLabels) c.drawLine(content.left, yPix(v), content.right, yPix(v), mPaint);
        }
        if (mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (int i = 0; i < getXSlotCount(); i++) c.drawLine(xPix(i), content.top, xPix(i), content.bottom, mPaint);
        }
        mPaint.setPathEffect(null);

        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(c, mAxisLeft.getLimitLines());
        if (mAxisRight.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(c, mAxisRight.getLimitLines());
        c.save();
        c.clipRect(content);
        drawData(c);
        c.restore();
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(c, mAxisLeft.getLimitLines());
        if (!mAxisRight.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(c, mAxisRight.getLimitLines());

        drawYLabels(c, mAxisLeft, leftLabels, true);
        drawYLabels(c, mAxisRight, rightLabels, false);
        drawXLabels(c);
        if (mData.getYValCount() <= mMaxVisibleCount) drawValues(c);
        drawMarkers(c);
    }

    /** Draws the data sets into mContentRect. */
    protected abstract void drawData(Canvas c);

    /** Pixel position {x, y} at which an entry's value label goes. */
    protected float[] valuePosition(int dataSetIndex, Entry e) {
        return new float[] {xPix(e.getXIndex()), yPix(e.getVal()) - dp(4)};
    }

    private void drawValues(Canvas c) {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
        for (int d = 0; d < sets.size(); d++) {
            DataSet<? extends Entry> set = sets.get(d);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setTypeface(set.getValueTypeface());
            mTextPaint.setColor(set.getValueTextColor());
            for (Entry e : set.getYVals()) {
                float[] p = valuePosition(d, e);
                c.drawText(set.formatValue(e.getVal(), e, d), p[0], p[1], mTextPaint);
            }
        }
    }

    private float labelWidth(YAxis axis, float[] labels) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setTypeface(axis.getTypeface());
        float w = 0;
        for (float v : labels) w = Math.max(w, mTextPaint.measureText(axis.getFormattedLabel(v)));
        return w;
    }

    private void drawYLabels(Canvas c, YAxis axis, float[] labels, boolean left) {
        if (!axis.isEnabled()) return;
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setTypeface(axis.getTypeface());
        mTextPaint.setColor(axis.getTextColor());
        boolean outside = axis.getLabelPosition() == YAxisLabelPosition.OUTSIDE_CHART;
        float off = dp(axis.getXOffset());
        float x;
        if (left) {
            mTextPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = outside ? mContentRect.left - off : mContentRect.left + off;
        } else {
            mTextPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = outside ? mContentRect.right + off : mContentRect.right - off;
        }
        for (float v : labels) {
            c.drawText(axis.getFormattedLabel(v), x, yPix(v) + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
    }

    private void drawXLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        List<String> xVals = mData.getXVals();
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setTypeface(mXAxis.getTypeface());
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float widest = 0;
        for (String s : xVals) widest = Math.max(widest, mTextPaint.measureText(String.valueOf(s)));
        widest += mXAxis.getSpaceBetweenLabels() * mTextPaint.measureText("h");
        int every = Math.max(1, (int) Math.ceil(widest / slotWidth()));
        XAxisPosition pos = mXAxis.getPosition();
        float off = dp(mXAxis.getYOffset()), size = mTextPaint.getTextSize();
        for (int i = 0; i < xVals.size(); i += every) {
            String s = String.valueOf(xVals.get(i));
            float x = xPix(i);
            if (pos == XAxisPosition.BOTTOM || pos == XAxisPosition.BOTH_SIDED) c.drawText(s, x, mContentRect.bottom + off + size, mTextPaint);
            if (pos == XAxisPosition.TOP || pos == XAxisPosition.BOTH_SIDED) c.drawText(s, x, mContentRect.top - off, mTextPaint);
            if (pos == XAxisPosition.BOTTOM_INSIDE) c.drawText(s, x, mContentRect.bottom - off, mTextPaint);
            if (pos == XAxisPosition.TOP_INSIDE) c.drawText(s, x, mContentRect.top + off + size, mTextPaint);
        }
    }

    private void drawLimitLines(Canvas c, List<LimitLine> lines) {
        for (LimitLine l : lines) {
            if (!l.isEnabled()) continue;
            float y = yPix(l.getLimit());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(dp(l.getLineWidth()));
            mPaint.setPathEffect(l.getDashPathEffect());
            c.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
            mPaint.setPathEffect(null);
            if (l.getLabel() == null || l.getLabel().length() == 0) continue;
            mTextPaint.setTextSize(dp(l.getTextSize()));
            mTextPaint.setTypeface(l.getTypeface());
            mTextPaint.setColor(l.getTextColor());
            String p = l.getLabelPosition().name();
            boolean right = p.startsWith("RIGHT"), top = p.endsWith("TOP");
            mTextPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = right ? mContentRect.right - dp(4) : mContentRect.left + dp(4);
            float ty = top ? y - dp(l.getLineWidth()) - dp(2) : y + dp(l.getLineWidth()) + mTextPaint.getTextSize();
            c.drawText(l.getLabel(), x, ty, mTextPaint);
        }
    }

    private void drawMarkers(Canvas c) {
        if (mMarkerView == null || mIndicesToHighlight == null) return;
        for (Highlight h : mIndicesToHighlight) {
            if (h == null) continue;
            DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
            if (e == null) continue;
            mMarkerView.refreshContent(e, h);
            mMarkerView.measureAndLayout();
            mMarkerView.draw(c, xPix(h.getXIndex()), yPix(e.getVal()));
        }
    }

    /** The entry in the tapped slot whose value lies nearest the touch. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!mContentRect.contains(x, y)) return null;
        int xIndex = (int) ((x - mContentRect.left) / slotWidth());
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            Entry e = mData.getDataSetByIndex(d).getEntryForXIndex(xIndex);
            if (e != null && Math.abs(yPix(e.getVal()) - y) < bestDist) {
                bestDist = Math.abs(yPix(e.getVal()) - y);
                best = new Highlight(xIndex, d);
            }
        }
        return best;
    }
}
