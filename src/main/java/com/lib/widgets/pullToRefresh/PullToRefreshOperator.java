package com.lib.widgets.pullToRefresh;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh for a ListView and its ListItemHeader. A downward drag with the first row at the
 * top shows and stretches the header; a release past the header's height shows its progress and
 * notifies the listener, a shorter one hides it again. Ending the refresh is up to the list's user
 * (header.showProgress(false), header.resetSize(true)).
 */
public class PullToRefreshOperator implements View.OnTouchListener
{
	public interface OnRefreshNoticeListener
	{
		public void onRefreshNotice();
	}

	private ListView list;
	private ListItemHeader header;
	private OnRefreshNoticeListener listener = null;
	private float lastY = Float.NaN;
	private float startY = 0;
	private boolean pulling = false;
	private boolean release = false;

	public PullToRefreshOperator(ListView list, ListItemHeader header)
	{
		this.list = list;
		this.header = header;
		list.setOnTouchListener(this);
	}

	public void setOnRefreshListener(OnRefreshNoticeListener listener)
	{
		this.listener = listener;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		float y = event.getY();
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && !Float.isNaN(lastY) && y > lastY && isAtTop() && !header.isRefreshing())
			{
				pulling = true;
				release = false;
				startY = lastY;
				header.setVisibility(View.VISIBLE);
				// The list forgets the gesture; the pull owns the rest of it.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				list.onTouchEvent(cancel);
				cancel.recycle();
			}
			lastY = y;
			if (pulling)
			{
				int height = Math.max(0, (int) ((y - startY) / 2));
				header.setPullHeight(height);
				release = height >= header.getContentHeight();
				header.showRelease(release);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = Float.NaN;
			if (pulling)
			{
				pulling = false;
				if (release && event.getActionMasked() == MotionEvent.ACTION_UP)
				{
					header.showProgress(true);
					if (listener != null)
					{
						listener.onRefreshNotice();
					}
				}
				else
				{
					header.showRelease(false);
					header.resetSize(true);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private boolean isAtTop()
	{
		if (list.getFirstVisiblePosition() != 0)
		{
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}
}
