/*
 * Shows short toasts, either with a Context the caller passes or with one stored earlier by init.
 */
package com.jalsaRex.Toolkit;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil 
{
	static Context context = null;
	public static void init(Context context)
	{
		ToastUtil.context = context;
	}
	
	public static void show(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void show(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The overloads that take no context use the stored one, so init must have run first.
	 */
	public static void show(String msg)
	{		
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void show(int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
