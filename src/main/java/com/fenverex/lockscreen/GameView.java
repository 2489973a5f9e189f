/*
 * A SurfaceView that draws one Sprite over a transparent background, driven by a GameLoopThread.
 * The surface callbacks tie the loop's life to the surface. Creation starts a loop thread, and
 * destruction stops it and waits for it to end. The loop thread calls draw on this view, which
 * reaches onDraw.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView {

    //reference to the GameLoopThread
    GameLoopThread gameLoopThread = new GameLoopThread(this);
    //Bitmap images
    private Bitmap                      bmp;
    //Surfaceholder, for callbacks from the surfaceview
    private SurfaceHolder               holder = getHolder();
    private Sprite                      sprite;

    public GameView(Context context) {
        super(context);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Keeps retrying join until it returns without interruption, so the loop has
                // stopped before the surface goes away.
                boolean retry = true;
                gameLoopThread.setRunning(false);
                while (retry) {
                    try {
                        gameLoopThread.join();
                        retry = false;
                    }
                    catch (InterruptedException e) {
                    }
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A Thread can be started only once, so a new loop thread is made for each surface.
                if (gameLoopThread.getState() != Thread.State.NEW) {
                    gameLoopThread = new GameLoopThread(GameView.this);
                }
                gameLoopThread.setRunning(true);
                gameLoopThread.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
        });
        sprite = new Sprite(this, bmp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // CLEAR mode wipes the previous frame's pixels to transparent, so each frame shows only
        // the sprite's current drawing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        sprite.onDraw(canvas);
    }
}
