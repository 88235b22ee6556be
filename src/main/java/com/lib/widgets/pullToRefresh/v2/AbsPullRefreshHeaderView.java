package com.lib.widgets.pullToRefresh.v2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeTra.R;

/**
 * Pull-to-refresh header. The subclass supplies the content (onCreateInflatedView, called first
 * in every constructor) and the hooks; the base keeps the status and the texts, and shows as much
 * of the content as the container sets with setVisibleHeight (bottom part first).
 */
public abstract class AbsPullRefreshHeaderView extends LinearLayout
{
	public static final byte STATUS_NORMAL = 0;
	public static final byte STATUS_REFRESHING = 1;
	public static final byte STATUS_PULLING = 2;
	public static final byte STATUS_RELEASE = 3;

	private View content;
	private byte status = STATUS_NORMAL;
	private int visibleHeight = -1;
	private String pullingText;
	private String releaseText;

	public AbsPullRefreshHeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public AbsPullRefreshHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public AbsPullRefreshHeaderView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		content = onCreateInflatedView(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pullingText = context.getString(R.string.pull_to_refresh_pull_label);
		releaseText = context.getString(R.string.pull_to_refresh_release_label);
		setStatus(STATUS_NORMAL);
	}

	protected abstract View onCreateInflatedView(Context context);

	protected abstract void onShowProgress();

	public abstract View getPullImageView();

	protected abstract void onShowPulling(byte status);

	public abstract void setText(CharSequence text);

	/**
	 * @return true if the subclass animates the pull itself; false lets the base turn the pull
	 *         image (its image matrix) by 180 degrees for the release status.
	 */
	protected abstract boolean onStartPullingAnimation();

	protected abstract void onStopPullingAnimation();

	protected abstract void onReseted();

	public abstract View getProgressView();

	public abstract void setTextColor(int color);

	public abstract void setTextSize(float value, int typedValueUnit);

	public abstract TextView getTextView();

	public void setPullingText(String text)
	{
		pullingText = text;
		if (status == STATUS_PULLING || status == STATUS_NORMAL)
		{
			setText(text);
		}
	}

	public void setReleaseText(String text)
	{
		releaseText = text;
		if (status == STATUS_RELEASE)
		{
			setText(text);
		}
	}

	public byte getStatus()
	{
		return status;
	}

	/**
	 * 0 normal, 1 refreshing (progress), 2 pulling, 3 release.
	 */
	public void setStatus(byte status)
	{
		boolean wasPulling = (this.status == STATUS_PULLING || this.status == STATUS_RELEASE);
		this.status = status;
		if (status == STATUS_PULLING || status == STATUS_RELEASE)
		{
			setText(status == STATUS_PULLING ? pullingText : releaseText);
			onShowPulling(status);
			if (!onStartPullingAnimation())
			{
				rotatePullImage(status == STATUS_RELEASE ? 180 : 0);
			}
			return;
		}
		if (wasPulling)
		{
			onStopPullingAnimation();
		}
		if (status == STATUS_REFRESHING)
		{
			setText(getContext().getString(R.string.pull_to_refresh_refreshing_label));
			onShowProgress();
		}
		else
		{
			setText(pullingText);
			onReseted();
			View img = getPullImageView();
			if (img != null)
			{
				img.invalidate();
			}
		}
	}

	/**
	 * Height shown of the header, the content's bottom part first; negative shows it whole.
	 */
	public void setVisibleHeight(int height)
	{
		if (height != visibleHeight)
		{
			visibleHeight = height;
			requestLayout();
		}
	}

	public int getVisibleHeight()
	{
		return visibleHeight;
	}

	/**
	 * The content's own height, the full size of the header.
	 */
	public int getContentHeight()
	{
		if (content.getMeasuredHeight() <= 0)
		{
			int w = (getWidth() > 0) ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(w, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return content.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (visibleHeight < 0)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getMeasuredWidth(), visibleHeight);
	}

	private void rotatePullImage(float degrees)
	{
		View view = getPullImageView();
		if (view instanceof ImageView)
		{
			ImageView img = (ImageView) view;
			Drawable d = img.getDrawable();
			if (d != null)
			{
				img.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix mx = new Matrix();
				mx.setRotate(degrees, d.getIntrinsicWidth() / 2f, d.getIntrinsicHeight() / 2f);
				img.setImageMatrix(mx);
			}
		}
	}
}
