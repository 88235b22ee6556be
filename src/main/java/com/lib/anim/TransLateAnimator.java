/*
 * Drives the fling by reposting one Runnable on a main-looper Handler. start stores the step and
 * frame count and posts the first frame. Each playNextFrame computes one delta and reposts itself.
 * cancel, or reaching the end, sets cancelled, so any later run returns at once.
 */
package com.lib.anim;

import android.os.Handler;
import android.os.Looper;

/**
 * A fling that slows to a stop. start(x, y, frames) moves by (x, y) in the first frame; the step
 * then shrinks linearly and reaches 0 after the given number of frames. Each frame reports its own
 * delta, which the listener adds to its offset, and onAnimEnd follows the last frame.
 * <p>
 * All callbacks run on the UI (main looper) thread. After cancel() no callback is delivered, even
 * when cancel() is called from inside a callback. An animator runs once; a new fling needs a new
 * instance.
 */
public class TransLateAnimator
{
	public static interface OnAnimActionListener
	{
		public void onPlayNextFrame(TransLateAnimator a, int moveX, int moveY);

		public void onAnimEnd(TransLateAnimator a);
	}

	/** Time between two frames in ms. */
	private static final int FRAME_TIME = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnAnimActionListener listener = null;
	/**
	 * volatile because cancel may be called off the main thread while frames run on it.
	 */
	private volatile boolean cancelled = false;
	private boolean started = false;
	private float stepX = 0;
	private float stepY = 0;
	private int frames = 0;
	private int frame = 0;
	/** Exact distance covered so far; the reported deltas are the differences of its rounding. */
	private float movedX = 0;
	private float movedY = 0;

	private final Runnable frameTask = new Runnable()
	{
		@Override
		public void run()
		{
			playNextFrame();
		}
	};

	public void setActionListener(OnAnimActionListener l)
	{
		listener = l;
	}

	/**
	 * @param x first step on the x axis in pixels
	 * @param y first step on the y axis in pixels
	 * @param frames number of frames until the fling stops; 0 or less ends it at once
	 */
	public synchronized void start(int x, int y, int frames)
	{
		// A second start, or a start after cancel or after the end, is ignored.
		if (started || cancelled)
		{
			return;
		}
		started = true;
		stepX = x;
		stepY = y;
		this.frames = frames;
		frame = 0;
		movedX = 0;
		movedY = 0;
		// The first frame runs on a later main-loop pass, never inside start itself.
		handler.post(frameTask);
	}

	/**
	 * Stops the fling. No callback follows, also not onAnimEnd.
	 */
	public void cancel()
	{
		cancelled = true;
		// Removing the pending task stops the next frame; the cancelled flag covers a run already
		// in progress.
		handler.removeCallbacks(frameTask);
	}

	private void playNextFrame()
	{
		if (cancelled)
		{
			return;
		}
		OnAnimActionListener l = listener;
		// With frames at 0 or below, the first run goes straight to onAnimEnd, so the division
		// below only ever happens with a positive frames value.
		if (frame < frames)
		{
			// Frame i moves by (frames - i) / frames of the first step.
			float factor = (float) (frames - frame) / frames;
			// Deltas come from rounding the running total, so rounding errors do not add up. For
			// start(10, 0, 4) the totals are 10, 17.5, 22.5 and 25, which round to 10, 18, 23 and
			// 25. The listener therefore receives 10, 8, 5 and 2, ending exactly 25 px away.
			int lastX = Math.round(movedX);
			int lastY = Math.round(movedY);
			movedX += stepX * factor;
			movedY += stepY * factor;
			frame++;
			if (l != null)
			{
				l.onPlayNextFrame(this, Math.round(movedX) - lastX, Math.round(movedY) - lastY);
			}
			// Checked again because the listener may have called cancel inside onPlayNextFrame.
			if (!cancelled)
			{
				// After the last frame this run only delivers onAnimEnd.
				handler.postDelayed(frameTask, frame < frames ? FRAME_TIME : 0);
			}
		}
		else
		{
			// Ended: nothing may follow.
			cancelled = true;
			if (l != null)
			{
				l.onAnimEnd(this);
			}
		}
	}
}
