// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not available. Written from the
// app's callers: only the members they use.
// Location updates are relayed from the platform's LocationManager (GPS and network providers).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;

public class MKLocationManager
{
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private Context context;
	/**
	 * Minimum time between fixes, in seconds.
	 */
	private int minInterval = 1;
	private HashMap<LocationListener, android.location.LocationListener> relays = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Bounds of the time between fixes, in seconds. Only the minimum is used, for updates
	 * requested afterwards.
	 */
	public boolean setNoitifyInternal(int max, int min)
	{
		if (min < 1 || max < min)
			return false;
		minInterval = min;
		return true;
	}

	/**
	 * Fixes of the GPS and network providers reach listener on the main thread until
	 * removeUpdates. A provider the device lacks, or a missing permission, is skipped.
	 */
	public synchronized void requestLocationUpdates(final LocationListener listener)
	{
		if (listener == null || relays.containsKey(listener))
			return;
		LocationManager lm = getManager();
		if (lm == null)
			return;
		android.location.LocationListener relay = new android.location.LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				// A copy, so that changes by one receiver do not reach the other listeners.
				listener.onLocationChanged(location == null ? null : new Location(location));
			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			public void onProviderEnabled(String provider)
			{
			}

			public void onProviderDisabled(String provider)
			{
			}
		};
		relays.put(listener, relay);
		for (String provider : PROVIDERS)
		{
			try
			{
				lm.requestLocationUpdates(provider, minInterval * 1000L, 0, relay, Looper.getMainLooper());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public synchronized void removeUpdates(LocationListener listener)
	{
		android.location.LocationListener relay = relays.remove(listener);
		LocationManager lm = getManager();
		if (relay != null && lm != null)
			lm.removeUpdates(relay);
	}

	private LocationManager getManager()
	{
		if (context == null)
			return null;
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
