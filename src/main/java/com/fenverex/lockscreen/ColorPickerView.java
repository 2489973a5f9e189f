package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour picker inside ColorPickerDialog: a saturation/brightness square for the current hue,
 * a hue bar to its right and a strip below showing the picked colour. Touching the square or the
 * bar changes the colour; getColor returns it opaque.
 */
public class ColorPickerView extends View {

    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF previewRect = new RectF();
    private final float density;
    /** 1 while a touch that started in the square moves, 2 for the hue bar, 0 otherwise. */
    private int tracking = 0;

    public ColorPickerView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (280 * density), widthMeasureSpec);
        int h = resolveSize((int) (260 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float pad = 16 * density;
        float hueWidth = 32 * density;
        float previewHeight = 40 * density;
        float gap = 12 * density;
        svRect.set(pad, pad, w - pad - hueWidth - gap, h - pad - previewHeight - gap);
        hueRect.set(svRect.right + gap, pad, w - pad, svRect.bottom);
        previewRect.set(pad, svRect.bottom + gap, w - pad, h - pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saturation grows to the right, brightness upwards.
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader sat = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader val = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        paint.setColor(getColor());
        canvas.drawRect(previewRect, paint);

        float sx = svRect.left + hsv[1] * svRect.width();
        float sy = svRect.top + (1f - hsv[2]) * svRect.height();
        canvas.drawCircle(sx, sy, 6 * density, markerPaint);
        float hy = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
        canvas.drawRect(hueRect.left, hy - 2 * density, hueRect.right, hy + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (svRect.contains(x, y))
                    tracking = 1;
                else if (hueRect.contains(x, y))
                    tracking = 2;
                else
                    return false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return true;
        }
        if (tracking == 1) {
            hsv[1] = clamp((x - svRect.left) / svRect.width());
            hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
        } else if (tracking == 2) {
            hsv[0] = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
            tracking = 0;
        invalidate();
        return true;
    }

    private static float clamp(float f) {
        return f < 0f ? 0f : f > 1f ? 1f : f;
    }
}
