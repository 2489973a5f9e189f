/*
 * Builds a drag shadow by copying the view's drawing cache into a bitmap. The shadow is shown at
 * half the view's width and height, with the touch point at its center.
 */
package com.fenverex.lockscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class MyDragShadowBuilder extends View.DragShadowBuilder {
    /**
     * This field is static, so each new builder replaces the bitmap that every instance draws.
     */
    private static Drawable shadow;
    int height;
    int width;

    public MyDragShadowBuilder(View v) {
        this.width = (int) (((float) v.getWidth()) * 0.5f);
        this.height = (int) (((float) v.getHeight()) * 0.5f);
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(524288);
        // The finally block turns the cache off even if copying it throws.
        try {
            Bitmap raw = Bitmap.createBitmap(v.getDrawingCache());
            shadow = new BitmapDrawable(raw);
        } finally {
            v.setDrawingCacheEnabled(false);
        }
        v.setDrawingCacheEnabled(false);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        shadow.draw(canvas);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        int touchSurfaceX = this.width / 2;
        int touchSurfaceY = this.height / 2;
        // These bounds shrink the full-size bitmap into the half-size box. For example, a 400x200
        // view gives a 200x100 shadow touched at (100, 50).
        shadow.setBounds(0, 0, this.width, this.height);
        shadowSize.set(this.width, this.height);
        shadowTouchPoint.set(touchSurfaceX, touchSurfaceY);
    }
}
