/*
 * Reports whether an active network connection is available.
 */
package com.jalsaRex.Toolkit;

import android.content.Context;
import android.net.ConnectivityManager;

public class Util 
{
	private static ConnectivityManager connectivityManager;
	
	/**
	 * @return true, network is available.
	 */
	public static boolean checkNetwork(Context context)
	{
		boolean flag = false;
		try 
		{
			// Cached statically from the first context passed in, then reused on every later call.
			if (connectivityManager == null) 
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// No active network, or any exception, leaves the result false.
			if (connectivityManager.getActiveNetworkInfo() != null) 
				flag = connectivityManager.getActiveNetworkInfo().isAvailable();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return flag;
	}
}
