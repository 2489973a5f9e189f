/*
 * Redraws a GameView on its own thread at a fixed rate until setRunning(false) is called. For each
 * frame it locks the view's surface, draws under the holder's lock, and posts the canvas back.
 */
package com.fenverex.lockscreen;

import android.graphics.Canvas;

public class GameLoopThread extends Thread {

    /**
     * Frames per second; run turns this into 1000 / 10 = 100 ms per frame.
     */
    static final long FPS = 10; // 100 ms wait, until those frames are redrawn.
    //controlling reference to the GameView
    private GameView view;
    //flag to hold game state
    private boolean running = false;

    public GameLoopThread(GameView view) {
        this.view = view;
    }

    /**
     * The loop reads this flag on each pass, so setting it to false ends run after the current
     * frame and its sleep.
     */
    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        long ticksPS = 1000 / FPS;
        long startTime;
        long sleepTime;
        while (running) {
            Canvas c = null;
            startTime = System.currentTimeMillis();
            try {
                c = view.getHolder().lockCanvas();
                synchronized (view.getHolder()) {
                    view.draw(c);
                }
            }
            finally {
                // lockCanvas can return null when the surface is not ready, so only a canvas that
                // was actually locked is posted.
                if (c != null) {
                    view.getHolder().unlockCanvasAndPost(c);
                }
            }
            // Sleeps for what is left of the 100 ms slot. A frame that took 30 ms sleeps 70 ms,
            // and a frame that overran still sleeps 10 ms.
            sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
            try {
                if (sleepTime > 0)
                    sleep(sleepTime);
                else
                    sleep(10);
            } catch (Exception e) {}
        }
    }
}
