package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round ImageView: the picture is clipped to a circle, dimmed when darken is set and ringed by a
 * white glow of strength glowalpha (0..1).
 */
public class CircularImageView extends ImageView {
    public float glowalpha = 0;
    public boolean darken = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        if (darken) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(128, 0, 0, 0));
            canvas.drawCircle(cx, cy, r, paint);
        }
        canvas.restore();
        if (glowalpha > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 8);
            paint.setColor(Color.argb((int) (255 * Math.min(1f, glowalpha)), 255, 255, 255));
            canvas.drawCircle(cx, cy, r - r / 16, paint);
        }
    }
}
