/*
 * Animates a view's four padding values from a start rectangle to an end one on an AsyncTask
 * thread, reporting each frame to a listener on the UI thread. Both paddings must be set before
 * startAnimation, which computes a per-frame step for each side and launches the task.
 * doInBackground advances and clamps each side, publishes the frame and sleeps one frame time.
 * OnStop is delivered when the loop ends by itself; stop() cancels instead, which skips it.
 */
package com.lib.anim;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

public class PaddingAnimator extends AsyncTask<Void, Integer, Void> {

	/**
	 * onPaddingAboutToChanged receives each frame as left, top, right and bottom.
	 */
	public static interface OnPaddingChangedListener {
		public void OnStop();

		public void onPaddingAboutToChanged(int l, int t, int r, int b);
	}

	private boolean running = false;
	private OnPaddingChangedListener listener = null;
	private Rect startPad = null;
	private Rect endPad = null;
	private RectF currentPad = null;
	private RectF step = null;
	/**
	 * Number of frames per animation; with 25, each frame lasts 1000 / 25 = 40 ms, so the whole
	 * change takes about one second.
	 */
	private short frequence = 25;
	private short frameTime = 0;
	private boolean isStarted = false;

	/**
	 * set the view padding changed listener.
	 * 
	 * @param listener
	 */
	public void setOnPaddingChangedListener(OnPaddingChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * set the start padding
	 * 
	 * @param left
	 *            padding left,such as:View.getPaddingLeft()
	 * @param top
	 *            padding top,such as:View.getPaddingTop()
	 * @param right
	 *            padding right,such as:View.getPaddingRight()
	 * @param bottom
	 *            padding bottom,such as:View.getPaddingBottom()
	 */
	public void setStartPadding(int left, int top, int right, int bottom) {
		// Ignored while an animation runs, so the loop keeps a fixed start.
		if (!isStarted) {
			if (startPad == null) {
				startPad = new Rect(left, top, right, bottom);
			} else {
				startPad.set(left, top, right, bottom);
			}
		}
	}

	/**
	 * set the end padding
	 * 
	 * @param left
	 *            padding left,such as:View.getPaddingLeft()
	 * @param top
	 *            padding top,such as:View.getPaddingTop()
	 * @param right
	 *            padding right,such as:View.getPaddingRight()
	 * @param bottom
	 *            padding bottom,such as:View.getPaddingBottom()
	 */
	public void setEndPadding(int left, int top, int right, int bottom) {
		if (!isStarted) {
			if (endPad == null) {
				endPad = new Rect(left, top, right, bottom);
			} else {
				endPad.set(left, top, right, bottom);
			}
		}
	}

	public synchronized boolean startAnimation() {
		if (!isStarted) {
			if ((startPad != null) && (endPad != null)) {
				// The 5 ms floor only applies when frequence exceeds 200, since 1000 / 201 = 4.
				frameTime = (short) (1000 / frequence);
				if (frameTime < 5) {
					frameTime = 5;
				}
				currentPad = new RectF(startPad.left, startPad.top,
						startPad.right, startPad.bottom);
				step = new RectF();
				// Each side moves by its total change divided by frequence per frame: left from 0
				// to 100 gives a step of 4.0 and reaches 100 on frame 25.
				step.left = (float) (1.0 * (endPad.left - startPad.left) / frequence);
				step.right = (float) (1.0 * (endPad.right - startPad.right) / frequence);
				step.top = (float) (1.0 * (endPad.top - startPad.top) / frequence);
				step.bottom = (float) (1.0 * (endPad.bottom - startPad.bottom) / frequence);

				running = true;
				isStarted = true;
				this.execute((Void[]) null);
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (listener != null) {
			listener.OnStop();
		}
		super.onPostExecute(result);
	}

	public void stop() {
		running = false;
		// running = false ends the loop at its next check and cancel(true) interrupts a pending
		// sleep; after cancellation AsyncTask calls onCancelled instead of onPostExecute, so
		// OnStop is not called.
		super.cancel(true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		boolean ladd = true;
		boolean radd = true;
		boolean tadd = true;
		boolean badd = true;
		// Each side stops on its own once it reaches or passes its end and is clamped to it; the
		// loop ends when all four flags are cleared.
		while (running && (ladd || tadd || radd || badd)) {
			if (ladd) {
				currentPad.left += step.left;
				if (isPaddingOut(startPad.left, endPad.left, currentPad.left)) {
					currentPad.left = endPad.left;
					ladd = false;
				}
			}
			if (tadd) {
				currentPad.top += step.top;
				if (isPaddingOut(startPad.top, endPad.top, currentPad.top)) {
					currentPad.top = endPad.top;
					tadd = false;
				}
			}
			if (radd) {
				currentPad.right += step.right;
				if (isPaddingOut(startPad.right, endPad.right, currentPad.right)) {
					currentPad.right = endPad.right;
					radd = false;
				}
			}
			if (badd) {
				currentPad.bottom += step.bottom;
				if (isPaddingOut(startPad.bottom, endPad.bottom,
						currentPad.bottom)) {
					currentPad.bottom = endPad.bottom;
					badd = false;
				}
			}
			// Fractions are dropped toward zero before the frame reaches the UI thread.
			publishProgress((int) currentPad.left, (int) currentPad.top,
					(int) currentPad.right, (int) currentPad.bottom);
			try {
				Thread.sleep(frameTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isStarted = false;
		return null;
	}

	/**
	 * The direction decides the test: growing padding is done at or above end, shrinking padding
	 * at or below it, and equal start and end count as done on the first frame.
	 */
	private boolean isPaddingOut(int start, int end, float current) {
		if (end >= start) {
			if (current >= end) {
				return true;
			}
		} else if (current <= end) {
			return true;
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listener != null) {
			if ((values != null) && (values.length >= 4)) {
				listener.onPaddingAboutToChanged(values[0], values[1],
						values[2], values[3]);
			}
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		isStarted = false;
		super.onCancelled();
	}

	/**
	 * Returns a new integer copy of the latest frame, or null before any animation has started.
	 */
	public Rect getCurrentPadding() {
		if (currentPad == null) {
			return null;
		}
		return new Rect((int) currentPad.left, (int) currentPad.top,
				(int) currentPad.right, (int) currentPad.bottom);
	}

	/**
	 * True from a successful startAnimation until the loop ends or the task is cancelled.
	 */
	public boolean isAnimatting() {
		return isStarted;
	}
}
