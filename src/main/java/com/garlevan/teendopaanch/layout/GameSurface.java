/*
 * Runs a game off the UI thread on a SurfaceView. The first surfaceCreated starts one thread that
 * calls playGame, which draws through refresh and blocks in waits and sleeps. stopGame marks the
 * view as stopped and interrupts that thread. Touch downs and ups reach onTap and onRelease on the
 * UI thread, so subclasses share their state between the two threads.
 */
package com.garlevan.teendopaanch.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A surface whose game runs on its own thread: once the surface exists, one thread runs
 * playGame(). Frames are drawn from that thread through refresh(), and touches go to onTap and
 * onRelease.
 */
public abstract class GameSurface extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Set when the player leaves, so that the round's end is not recorded.
	 */
	private static final int STOPPED = 1;

	/**
	 * Created at most once: a later surfaceCreated, as when the surface comes back, leaves the
	 * running thread alone.
	 */
	private Thread gameThread;
	/**
	 * Volatile so that the game thread sees a stop set from the UI thread; it stays 0 until
	 * stopGame.
	 */
	private volatile int waitingOnStop = 0;

	public GameSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public GameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public abstract void playGame();

	public abstract void drawFrame(Canvas canvas);

	public abstract boolean onTap(int x, int y);

	public abstract void onRelease(int x, int y);

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (gameThread == null) {
			gameThread = new Thread(new Runnable() {
				@Override
				public void run() {
					playGame();
				}
			});
			gameThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Stops the round: waits and pauses on the game thread end at once.
	 */
	public void stopGame() {
		// The mark is set before the interrupt, so code that catches the interrupt already sees
		// it.
		waitingOnStop = STOPPED;
		if (gameThread != null) {
			gameThread.interrupt();
		}
	}

	public int getWaitingOnStop() {
		return waitingOnStop;
	}

	/**
	 * Draws one frame, when the surface has a canvas to give.
	 */
	public void refresh() {
		SurfaceHolder holder = getHolder();
		// lockCanvas gives null when no surface is available, as before it is created or after it
		// is destroyed, and then no frame is drawn.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				drawFrame(canvas);
			} finally {
				// Posting in finally releases the canvas even when drawing throws; a canvas left
				// locked would block later frames.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Returning false on a down means the view gets none of that gesture's later events,
			// the up included. Every other action reports as handled.
			return onTap((int) event.getX(), (int) event.getY());
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onRelease((int) event.getX(), (int) event.getY());
		}
		return true;
	}

	public int getScreenW() {
		return getWidth();
	}

	public int getScreenH() {
		return getHeight();
	}
}
