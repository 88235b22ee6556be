/*
 * Hides the soft keyboard through the system InputMethodManager, using the window token of a given
 * view.
 */
package com.lib.toolkit;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法操作
 */
public class InputMethodToolkit
{
	/**
	 * Hides the soft keyboard shown for v's window. A null view does nothing.
	 */
	public static void hideInputKeyboard(View v)
	{
		if (v == null)
			return;
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
