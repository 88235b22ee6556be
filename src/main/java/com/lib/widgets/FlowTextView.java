package com.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A badge that floats over a row of tabs. setXPercentOfParent places its centre at that fraction
 * of the parent's width (0.46 of 480 px is x = 220.8), kept inside the parent. Until it is set
 * the view stays where its layout puts it.
 */
public class FlowTextView extends TextView
{
	private float xPercent = -1f;

	public FlowTextView(Context context)
	{
		super(context);
	}

	public FlowTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * @param percent 0..1 of the parent's width; a negative value switches the placement off
	 */
	public void setXPercentOfParent(float percent)
	{
		xPercent = percent;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (xPercent >= 0 && getParent() instanceof View)
		{
			int parentWidth = ((View) getParent()).getWidth();
			int width = getWidth();
			int x = Math.round(parentWidth * xPercent - width / 2f);
			if (x > parentWidth - width)
			{
				x = parentWidth - width;
			}
			if (x < 0)
			{
				x = 0;
			}
			// The parent lays the view out at its usual place each time, so the shift is
			// applied again after every layout.
			offsetLeftAndRight(x - getLeft());
		}
	}
}
