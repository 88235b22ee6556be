package com.lib.widgets.pullToRefresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmeTra.R;
import com.lib.anim.PaddingAnimator;

/**
 * Pull-to-refresh header row of a ListView (R.layout.pull_to_refresh_header). The row is a
 * container whose top padding sets how much of the content shows: contentHeight less than the
 * content hides it (the rest size), 0 shows it whole, more stretches it.
 */
public class ListItemHeader
{
	private LinearLayout root;
	private View content;
	private ProgressBar progress;
	private ImageView image;
	private TextView text;
	private PaddingAnimator animator = null;
	private boolean refreshing = false;

	public ListItemHeader(ListView list)
	{
		root = new LinearLayout(list.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Consumes taps, so the list reports no item click for the header row.
		root.setClickable(true);
		content = LayoutInflater.from(list.getContext()).inflate(R.layout.pull_to_refresh_header, root, false);
		root.addView(content);
		progress = (ProgressBar) content.findViewById(R.id.pull_to_refresh_progress);
		image = (ImageView) content.findViewById(R.id.pull_to_refresh_image);
		text = (TextView) content.findViewById(R.id.pull_to_refresh_text);
		showProgress(false);
		resetSize(false);
	}

	public View getView()
	{
		return root;
	}

	/**
	 * Applies to the content; the row itself stays visible, so a hidden header takes no room.
	 */
	public void setVisibility(int visibility)
	{
		content.setVisibility(visibility);
	}

	/**
	 * Back to the rest size (content hidden), sliding when animate is true.
	 */
	public void resetSize(boolean animate)
	{
		stopAnimation();
		int end = -getContentHeight();
		if (animate && root.getPaddingTop() != end)
		{
			final PaddingAnimator anim = new PaddingAnimator();
			anim.setStartPadding(0, root.getPaddingTop(), 0, 0);
			anim.setEndPadding(0, end, 0, 0);
			anim.setOnPaddingChangedListener(new PaddingAnimator.OnPaddingChangedListener()
			{
				public void OnStop()
				{
				}

				public void onPaddingAboutToChanged(int l, int t, int r, int b)
				{
					// Frames of a stopped animator may still arrive; they are dropped.
					if (animator == anim)
					{
						root.setPadding(l, t, r, b);
					}
				}
			});
			animator = anim;
			anim.startAnimation();
		}
		else
		{
			root.setPadding(0, end, 0, 0);
		}
	}

	/**
	 * true: the whole header shows a progress and the refreshing text; false: arrow and pull text.
	 */
	public void showProgress(boolean show)
	{
		refreshing = show;
		progress.setVisibility(show ? View.VISIBLE : View.GONE);
		image.setVisibility(show ? View.GONE : View.VISIBLE);
		image.setRotation(0);
		text.setText(show ? R.string.pull_to_refresh_refreshing_label : R.string.pullToRefresh);
		if (show)
		{
			stopAnimation();
			root.setPadding(0, 0, 0, 0);
		}
	}

	boolean isRefreshing()
	{
		return refreshing;
	}

	/**
	 * Shows the given height of the header while it is pulled.
	 */
	void setPullHeight(int height)
	{
		stopAnimation();
		root.setPadding(0, height - getContentHeight(), 0, 0);
	}

	void showRelease(boolean release)
	{
		image.setRotation(release ? 180 : 0);
		text.setText(release ? R.string.releaseToRefresh : R.string.pullToRefresh);
	}

	int getContentHeight()
	{
		if (content.getMeasuredHeight() <= 0)
		{
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(spec, spec);
		}
		return content.getMeasuredHeight();
	}

	private void stopAnimation()
	{
		if (animator != null)
		{
			animator.stop();
			animator = null;
		}
	}
}
