/*
 * Static switch for verbose logging: v writes to Log.v with a tag taken from the caller's class,
 * and writes nothing until setEnable(true) is called.
 */
package com.lib;

import android.util.Log;

/**
 * 调试日志输出，setEnable(false)时不输出任何内容
 */
public class Logger
{
	/**
	 * volatile, so a setEnable on one thread is seen by v on other threads without locking.
	 */
	private static volatile boolean enable = false;
	
	public static void setEnable(boolean enable)
	{
		Logger.enable = enable;
	}
	
	/**
	 * tag may be an object (its class name is used), a Class, or null.
	 */
	public static void v(Object tag, String msg)
	{
		if (!enable)
			return;
		String name;
		if (tag == null)
			name = "Logger";
		else if (tag instanceof Class)
			name = ((Class<?>) tag).getSimpleName();
		else
			name = tag.getClass().getSimpleName();
		// Anonymous classes have an empty simple name.
		if (name.length() == 0)
			name = (tag instanceof Class) ? ((Class<?>) tag).getName() : tag.getClass().getName();
		// String.valueOf turns a null message into "null" instead of failing.
		Log.v(name, String.valueOf(msg));
	}
}
