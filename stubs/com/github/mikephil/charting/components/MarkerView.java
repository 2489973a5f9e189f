// Stand-in for MPAndroidChart 2.x's MarkerView (not served): a layout the chart draws at a
// highlighted value; subclasses fill it in and say how far to shift it from the point.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** Sizes the marker to its content; the chart calls it after refreshContent. */
    public void measureAndLayout() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Called before each draw with the entry being marked. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift in px from the marked point. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift in px from the marked point. */
    public abstract int getYOffset(float ypos);

    /** Draws the marker with its offsets applied, relative to the point (posx, posy). */
    public void draw(Canvas canvas, float posx, float posy) {
        posx += getXOffset(posx);
        posy += getYOffset(posy);
        canvas.save();
        canvas.translate(posx, posy);
        draw(canvas);
        canvas.restore();
    }
}
