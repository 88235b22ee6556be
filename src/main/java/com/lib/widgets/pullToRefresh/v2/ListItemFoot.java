package com.lib.widgets.pullToRefresh.v2;

import android.content.Context;

/**
 * The footer under the name the waterfall page imports.
 */
public class ListItemFoot extends com.lib.widgets.pullToRefresh.ListItemFoot
{
	public ListItemFoot(Context context)
	{
		super(context);
	}
}
