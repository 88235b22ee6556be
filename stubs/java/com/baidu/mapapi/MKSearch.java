// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not available. Written from the
// app's callers: only the members they use.
// Reverse geocoding asks the platform's Geocoder on a worker thread. As in the SDK, every request
// is answered through MKSearchListener.onGetAddrResult on the main thread, with error 0 and a
// result, or with a non-zero error and null.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MKSearch
{
	/**
	 * The geocoder found no address.
	 */
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	/**
	 * The geocoder could not be asked (no context, no service, an I/O error).
	 */
	public static final int ERROR_NETWORK_CONNECT = 2;

	private BMapManager manager;
	private MKSearchListener listener;
	private Handler handler;

	public MKSearch()
	{
	}

	public boolean init(BMapManager manager, MKSearchListener listener)
	{
		this.manager = manager;
		this.listener = listener;
		this.handler = new Handler(Looper.getMainLooper());
		return manager != null && listener != null;
	}

	/**
	 * Returns 0 when the request was started, -1 before init.
	 */
	public int reverseGeocode(final GeoPoint point)
	{
		if (listener == null || point == null)
			return -1;
		new Thread("MKSearch.reverseGeocode")
		{
			@Override
			public void run()
			{
				MKAddrInfo info = null;
				int error;
				try
				{
					info = lookUp(point);
					error = info == null ? ERROR_RESULT_NOT_FOUND : 0;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					error = ERROR_NETWORK_CONNECT;
				}
				final MKAddrInfo result = info;
				final int err = error;
				handler.post(new Runnable()
				{
					public void run()
					{
						listener.onGetAddrResult(result, err);
					}
				});
			}
		}.start();
		return 0;
	}

	/**
	 * The first address the geocoder gives for point, or null when it gives none.
	 */
	private MKAddrInfo lookUp(GeoPoint point) throws Exception
	{
		Context context = manager == null ? null : manager.getContext();
		if (context == null)
			throw new IllegalStateException("no context");
		List<Address> list = new Geocoder(context).getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
		if (list == null || list.isEmpty())
			return null;
		Address a = list.get(0);
		MKGeocoderAddressComponent c = new MKGeocoderAddressComponent();
		c.province = a.getAdminArea();
		c.city = a.getLocality();
		c.district = a.getSubLocality();
		c.street = a.getThoroughfare();
		c.streetNumber = a.getSubThoroughfare() != null ? a.getSubThoroughfare() : a.getFeatureName();
		MKAddrInfo info = new MKAddrInfo();
		info.addressComponents = c;
		info.geoPt = point;
		info.strAddr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
		return info;
	}
}
