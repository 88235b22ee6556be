package com.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A tab of the main screen's tab bar: a RadioButton inside a RadioGroup, so setChecked fires the
 * group's OnCheckedChangeListener. Its look comes from the layout.
 */
public class FytTabRadio extends RadioButton
{
	public FytTabRadio(Context context)
	{
		super(context);
	}

	public FytTabRadio(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
