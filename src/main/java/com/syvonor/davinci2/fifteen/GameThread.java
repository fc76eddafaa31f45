/*
 * Runs the frame loop of a PuzzlesRenderer on its own thread: it locks the surface canvas, draws
 * through onDraw while holding the holder's lock, posts the frame and then sleeps.
 * setRunning(true) must come before start(). setRunning(false) ends the loop after the current
 * frame; the flag is volatile, so a change made on another thread is seen.
 */
package com.syvonor.davinci2.fifteen;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draw loop of PuzzlesRenderer: about 30 frames a second while running.
 */
public class GameThread extends Thread {

    /**
     * 1000 / 33 ms gives roughly 30 frames a second, not counting drawing time.
     */
    private static final long FRAME_MILLIS = 33;

    private PuzzlesRenderer mView;
    private volatile boolean mRunning = false;

    public GameThread(PuzzlesRenderer view) {
        mView = view;
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }

    @Override
    public void run() {
        SurfaceHolder holder = mView.getHolder();
        while (mRunning) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    mView.onDraw(canvas);
                }
            } finally {
                // Posting sits in finally so the surface is released even if drawing throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                // An interrupt only cuts the sleep short; only mRunning stops the loop.
                sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
            }
        }
    }
}
