// Stand-in for MPAndroidChart 2.x's PieChart (not served): keeps the pie data it is given
// and draws each entry as an arc (a ring slice when the hole is on) in its colour, sized by
// its share of the total.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private boolean mDrawCenterText = true;
    private Typeface mCenterTextTypeface;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mDrawSliceText = true;
    private float mCx, mCy, mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** When on, slice values are shown as their percentage of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleColorTransparent(boolean enabled) {
        if (enabled) mHoleColor = Color.TRANSPARENT;
        else if (mHoleColor == Color.TRANSPARENT) mHoleColor = Color.WHITE;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadius;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return mDrawCenterText;
    }

    public void setCenterTextTypeface(Typeface tf) {
        mCenterTextTypeface = tf;
    }

    /** Angle in degrees (0 = 3 o'clock, clockwise) where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    /** When on, each slice also shows its x label. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public boolean isDrawSliceTextEnabled() {
        return mDrawSliceText;
    }

    /** Legend: one entry per x label in its slice's colour. */
    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        List<String> xVals = mData.getXVals();
        for (int i = 0; i < xVals.size(); i++) {
            labels.add(xVals.get(i));
            colors.add(set == null ? Color.GRAY : set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas c, RectF content) {
        PieDataSet set = mData.getDataSet();
        float shift = dp(set.getSelectionShift());
        mCx = content.centerX();
        mCy = content.centerY();
        mRadius = Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
        float holeR = mDrawHole ? mRadius * mHoleRadius / 100f : 0f;
        float total = set.getYValueSum();
        List<Entry> entries = set.getYVals();
        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = total == 0f ? 0f : Math.abs(e.getVal()) / total * 360f;
            float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float dx = 0, dy = 0;
            if (isHighlighted(e.getXIndex(), 0)) {
                dx = (float) Math.cos(mid) * shift;
                dy = (float) Math.sin(mid) * shift;
            }
            RectF outer = new RectF(mCx - mRadius + dx, mCy - mRadius + dy, mCx + mRadius + dx, mCy + mRadius + dy);
            mPaint.setColor(set.getColor(i));
            if (sweep >= 360f && holeR == 0f) {
                c.drawOval(outer, mPaint);
            } else if (holeR == 0f) {
                c.drawArc(outer, angle + space / 2f, sweep - space, true, mPaint);
            } else {
                RectF inner = new RectF(mCx - holeR + dx, mCy - holeR + dy, mCx + holeR + dx, mCy + holeR + dy);
                Path p = new Path();
                p.arcTo(outer, angle + space / 2f, sweep - space);
                p.arcTo(inner, angle + sweep - space / 2f, -(sweep - space));
                p.close();
                c.drawPath(p, mPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            float tcR = mRadius * mTransparentCircleRadius / 100f;
            if (tcR > holeR) {
                Path ring = new Path();
                ring.setFillType(Path.FillType.EVEN_ODD);
                ring.addCircle(mCx, mCy, tcR, Path.Direction.CW);
                ring.addCircle(mCx, mCy, holeR, Path.Direction.CW);
                mPaint.setColor(mTransparentCircleColor);
                mPaint.setAlpha(mTransparentCircleAlpha);
                c.drawPath(ring, mPaint);
            }
            if (Color.alpha(mHoleColor) != 0) {
                mPaint.setColor(mHoleColor);
                c.drawCircle(mCx, mCy, holeR, mPaint);
            }
        }

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setTypeface(set.getValueTypeface());
        mTextPaint.setColor(set.getValueTextColor());
        float labelR = (holeR + mRadius) / 2f;
        angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = total == 0f ? 0f : Math.abs(e.getVal()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = mCx + (float) Math.cos(mid) * labelR, y = mCy + (float) Math.sin(mid) * labelR;
            float shown = mUsePercentValues && total != 0f ? Math.abs(e.getVal()) / total * 100f : e.getVal();
            c.drawText(set.formatValue(shown, e, 0), x, y, mTextPaint);
            if (mDrawSliceText && e.getXIndex() < mData.getXValCount()) {
                c.drawText(mData.getXVals().get(e.getXIndex()), x, y + mTextPaint.getTextSize() + dp(2), mTextPaint);
            }
            angle += sweep;
        }
    }

    /** The slice under a touch on the ring, or null. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dist = (float) Math.hypot(x - mCx, y - mCy);
        float holeR = mDrawHole ? mRadius * mHoleRadius / 100f : 0f;
        if (dist > mRadius || dist < holeR) return null;
        float a = (float) Math.toDegrees(Math.atan2(y - mCy, x - mCx));
        a = ((a - mRotationAngle) % 360f + 360f) % 360f;
        PieDataSet set = mData.getDataSet();
        float total = set.getYValueSum(), acc = 0f;
        for (Entry e : set.getYVals()) {
            acc += total == 0f ? 0f : Math.abs(e.getVal()) / total * 360f;
            if (a < acc) return new Highlight(e.getXIndex(), 0);
        }
        return null;
    }
}
