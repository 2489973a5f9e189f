// Stand-in for the TextDrawable library's TextDrawable (not served): a letter tile, i.e. a
// filled rectangle or circle of one colour with the text centred on it, configured through
// the builder chain the app uses.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private final String mText;
    private final int mColor;
    private final boolean mRound;
    private final int mWidth, mHeight, mBorder, mFontSize;
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder b, String text, int color, boolean round) {
        mText = text == null ? "" : (b.toUpperCase ? text.toUpperCase() : text);
        mColor = color;
        mRound = round;
        mWidth = b.width;
        mHeight = b.height;
        mBorder = b.border;
        mFontSize = b.fontSize;
        mFill.setColor(color);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(b.border);
        // The border is the fill colour darkened, keeping its alpha.
        mBorderPaint.setColor(Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f)));
        mTextPaint.setColor(b.textColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(b.bold ? Typeface.create(b.font, Typeface.BOLD) : b.font);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getText() {
        return mText;
    }

    public int getColor() {
        return mColor;
    }

    public boolean isRound() {
        return mRound;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        RectF area = new RectF(r);
        if (area.isEmpty()) area.set(0, 0, Math.max(0, mWidth), Math.max(0, mHeight));
        if (mRound) canvas.drawOval(area, mFill);
        else canvas.drawRect(area, mFill);
        if (mBorder > 0) {
            RectF in = new RectF(area);
            in.inset(mBorder / 2f, mBorder / 2f);
            if (mRound) canvas.drawOval(in, mBorderPaint);
            else canvas.drawRect(in, mBorderPaint);
        }
        mTextPaint.setTextSize(mFontSize > 0 ? mFontSize : Math.min(area.width(), area.height()) / 2f);
        float baseline = area.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, area.centerX(), baseline, mTextPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mFill.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        mBorderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mFill.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Collects the tile settings; beginConfig/endConfig only bracket them. */
    public static class Builder {

        private int width = -1, height = -1, border = 0, fontSize = -1;
        private int textColor = Color.WHITE;
        private boolean bold, toUpperCase;
        private Typeface font = Typeface.DEFAULT;

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int w) {
            width = w;
            return this;
        }

        public Builder height(int h) {
            height = h;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder withBorder(int thickness) {
            border = thickness;
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder useFont(Typeface tf) {
            font = tf;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color, false);
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color, true);
        }
    }
}
