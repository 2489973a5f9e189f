// Stand-in for MPAndroidChart 2.x's Chart base (not served): a plain View that keeps the
// data it is given, its legend, description and highlights, draws the legend and hands the
// rest of the drawing to the chart type; a tap toggles a highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing.EasingOption;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;
    private String mDescription = "";
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    protected final Legend mLegend = new Legend();
    protected Highlight[] mIndicesToHighlight;
    private boolean mTouchEnabled = true;
    private boolean mHighlightPerTap = true;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected RectF mContentRect = new RectF();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        setData(null);
    }

    public boolean isEmpty() {
        return mData == null || mData.getYValCount() == 0;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public String getNoDataTextDescription() {
        return mNoDataTextDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTap;
    }

    /** Extra space in dp around the chart, inside the view's padding. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
        invalidate();
    }

    /** Highlights the given entries; null clears all highlights. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public void highlightValue(Highlight high) {
        highlightValues(high == null ? null : new Highlight[] {high});
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    protected boolean isHighlighted(int xIndex, int dataSetIndex) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex) return true;
        }
        return false;
    }

    /** The stand-in does not animate: the chart is simply redrawn in full. */
    public void animateX(int durationMillis, EasingOption easing) {
        invalidate();
    }

    public void animateY(int durationMillis, EasingOption easing) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setTypeface(null);
        mTextPaint.setColor(0xFF000000);
        if (isEmpty()) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(12));
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + dp(18), mTextPaint);
            }
            return;
        }
        RectF content = new RectF(getPaddingLeft() + dp(mExtraLeft), getPaddingTop() + dp(mExtraTop),
                getWidth() - getPaddingRight() - dp(mExtraRight),
                getHeight() - getPaddingBottom() - dp(mExtraBottom));
        if (mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setTextSize(dp(9));
            canvas.drawText(mDescription, content.right, content.bottom, mTextPaint);
            content.bottom -= dp(14);
        }
        drawLegend(canvas, content);
        mContentRect = content;
        drawChart(canvas, content);
    }

    /** Draws the chart itself into the given area. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    /** Legend entries: by default each data set that has a label, in its first colour. */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    /** Draws the legend at its position and takes its room out of content. */
    private void drawLegend(Canvas canvas, RectF content) {
        if (!mLegend.isEnabled()) return;
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) return;
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float form = dp(mLegend.getFormSize()), gap = dp(3), xs = dp(mLegend.getXEntrySpace());
        float lineH = Math.max(form, mTextPaint.getTextSize()) + dp(mLegend.getYEntrySpace()) + dp(2);
        float xOff = dp(mLegend.getXOffset()), yOff = dp(mLegend.getYOffset());
        String pos = mLegend.getPosition().name();
        if (mLegend.isVertical()) {
            float maxW = 0;
            for (String s : labels) maxW = Math.max(maxW, mTextPaint.measureText(s));
            float w = form + gap + maxW;
            float x = pos.startsWith("RIGHT") ? content.right - xOff - w : content.left + xOff;
            float y = pos.endsWith("CENTER") ? content.centerY() - lineH * labels.size() / 2f
                    : content.top + yOff;
            for (int i = 0; i < labels.size(); i++, y += lineH) {
                drawLegendEntry(canvas, x, y + lineH / 2f, form, gap, colors.get(i), labels.get(i));
            }
            if (pos.startsWith("RIGHT")) content.right -= w + 2 * xOff;
            else content.left += w + 2 * xOff;
        } else {
            float total = 0;
            for (String s : labels) total += form + gap + mTextPaint.measureText(s) + xs;
            total -= xs;
            float x = pos.endsWith("RIGHT") ? content.right - xOff - total
                    : pos.endsWith("CENTER") ? content.centerX() - total / 2f : content.left + xOff;
            float y = pos.startsWith("BELOW") ? content.bottom - yOff - lineH : content.top + yOff;
            for (int i = 0; i < labels.size(); i++) {
                drawLegendEntry(canvas, x, y + lineH / 2f, form, gap, colors.get(i), labels.get(i));
                x += form + gap + mTextPaint.measureText(labels.get(i)) + xs;
            }
            if (pos.startsWith("BELOW")) content.bottom -= lineH + 2 * yOff;
            else content.top += lineH + 2 * yOff;
        }
    }

    private void drawLegendEntry(Canvas c, float x, float cy, float form, float gap, int color, String label) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(color);
        switch (mLegend.getForm()) {
            case CIRCLE:
                c.drawCircle(x + form / 2f, cy, form / 2f, mPaint);
                break;
            case LINE:
                mPaint.setStrokeWidth(dp(2));
                c.drawLine(x, cy, x + form, cy, mPaint);
                break;
            default:
                c.drawRect(x, cy - form / 2f, x + form, cy + form / 2f, mPaint);
        }
        c.drawText(label, x + form + gap, cy + mTextPaint.getTextSize() / 3f, mTextPaint);
    }

    /** The entry under a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mHighlightPerTap && !isEmpty()) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            Highlight[] cur = mIndicesToHighlight;
            boolean same = h != null && cur != null && cur.length == 1 && h.equals(cur[0]);
            highlightValue(same ? null : h);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
