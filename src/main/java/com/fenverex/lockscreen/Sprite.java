package com.fenverex.lockscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A bitmap that GameView draws each frame. Every draw moves it sideways by xSpeed, turning back at
 * the edges of the view.
 */
public class Sprite {
    private int x = 0;
    private int y = 0;
    private int xSpeed = 5;
    private GameView gameView;
    private Bitmap bmp;

    public Sprite(GameView gameView, Bitmap bmp) {
        this.gameView = gameView;
        this.bmp = bmp;
    }

    private void update() {
        if (x > gameView.getWidth() - bmp.getWidth() - xSpeed || x + xSpeed < 0) {
            xSpeed = -xSpeed;
        }
        x = x + xSpeed;
    }

    public void onDraw(Canvas canvas) {
        // GameView hands over its bmp field, which nothing assigns: then there is nothing to draw.
        if (bmp == null)
            return;
        update();
        canvas.drawBitmap(bmp, x, y, null);
    }
}
