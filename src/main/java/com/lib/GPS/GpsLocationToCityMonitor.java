/*
 * Runs one city check at a time for a position and reports the outcome on the thread that built
 * the monitor. checkCityByLocation replaces any running CheckThread with a new one, seeded with
 * the current city name and the notifier Handler. The notifier passes the stored fixes, the
 * AddressInfo[] result and a city-changed flag to the single listener. It also adopts the
 * checker's city name for the next check.
 */
package com.lib.GPS;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.BMapManager;

public class GpsLocationToCityMonitor {

	public interface OnLocationCityCheckListener
	{
		public void onCheckResult( boolean isCityChanged, Location[] location, AddressInfo[] addressInfo);
	}

	private OnLocationCityCheckListener listener = null ;
	private String cityName = "" ;
	private Location location = null ;
	private Location correctLocation = null ;
	private BMapManager manager = null ;

	private Context context = null ;

	private Handler notifier = null ;

	//我的校对
	private CheckThread checker = null ;


	/**
	 * A null manager throws NullPointerException, and a null cityName becomes "unknown"; with a
	 * null listener, results are dropped.
	 */
	public GpsLocationToCityMonitor( Context context, BMapManager manager, String cityCode, String cityName,OnLocationCityCheckListener listener ) throws Exception
	{
		if( manager == null )
		{
			throw new NullPointerException( "nul point exception: param manager is Null!" );
		}

		this.context = context ;

		if( cityName == null )
			this.cityName = "unknown" ;
		else
			this.cityName = cityName ;

		this.listener = listener ;
		this.manager = manager ;

		this.notifier = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				AddressInfo[] result = (AddressInfo[]) msg.obj;

				if( GpsLocationToCityMonitor.this.listener != null )
				{
					// The fields are read when the message is handled, so they hold the fixes from
					// the latest check; correctLocation is null for fixes that were not corrected.
					Location[] lc = new Location[]{ location , correctLocation };

					// Refreshing cityName means the next CheckThread compares against the city
					// just found.
					if( checker != null ) {
						GpsLocationToCityMonitor.this.cityName = checker.getCityName();
					}
					// Only an arg2 of 1 is reported as a change; any other value is reported as
					// unchanged.
					if( msg.arg2 == 1 )
					{
						GpsLocationToCityMonitor.this.listener.onCheckResult(true , lc, result);
					}else
					{
						GpsLocationToCityMonitor.this.listener.onCheckResult(false, lc, result);
					}

				}

				super.handleMessage(msg);
			}
		};

	}
//判断定位是否改变
	public void checkCityByLocation( Location location, Location correctLocation )
	{
		// A null location is ignored; otherwise the previous checker is cancelled and dropped
		// before the new one starts.
		if( location != null )
		{
			this.location = location ;
			this.correctLocation = correctLocation ;

			if( checker != null )
			{
				checker.cancel();
				checker = null ;
			}

			checker = new CheckThread( context , manager, cityName, notifier );
			checker.check( location , correctLocation );
		}
	}
}
