// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not available. Written from the
// app's callers: only the members they use.
// The manager only keeps the context its location manager and searches work with.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager
{
	private Context context;
	private MKLocationManager locationManager;

	public BMapManager(Context context)
	{
		this.context = context;
		this.locationManager = new MKLocationManager(context);
	}

	/**
	 * No key check is made, so the listener is never told about a bad key.
	 */
	public boolean init(String key, MKGeneralListener listener)
	{
		return true;
	}

	public boolean start()
	{
		return true;
	}

	public boolean stop()
	{
		return true;
	}

	public void destroy()
	{
	}

	/**
	 * Never null.
	 */
	public MKLocationManager getLocationManager()
	{
		return locationManager;
	}

	Context getContext()
	{
		return context;
	}
}
