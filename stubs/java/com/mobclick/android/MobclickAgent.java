// Stand-in for the Umeng analytics SDK (com.mobclick.android.MobclickAgent), which is not
// available. Written from the app's callers: only the members they use, and none of them
// records or sends anything.
package com.mobclick.android;

import android.content.Context;

/**
 * Umeng's own onResume and onPause record sessions; these empty ones do not.
 */
public class MobclickAgent
{
	public static boolean updateAutoPopup = true;

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void onError(Context context)
	{
	}

	public static void setDebugMode(boolean debug)
	{
	}

	public static void setAutoLocation(boolean auto)
	{
	}

	public static void setSessionContinueMillis(long millis)
	{
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi)
	{
	}

	public static void setDefaultReportPolicy(Context context, int policy)
	{
	}

	public static void updateOnlineConfig(Context context)
	{
	}
}
