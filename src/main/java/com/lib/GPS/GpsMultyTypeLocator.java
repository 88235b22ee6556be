/*
 * Registers with the Android GPS and network providers and the Baidu location manager according to
 * a service type, keeps the newest fix from each source and picks one to report. Each fix is
 * stored in locations, keyed by its SERVICE_* value, and starts a LocationChecker timer if none is
 * running. After 2 s, and then every 3 s, the timer takes the most accurate stored fix and accepts
 * it only when the time and accuracy tests pass. It then reports the fix with a LOCATOR_* type,
 * clears the map and ends that timer round. stop() removes listeners according to the serviceType
 * saved by start().
 */
package com.lib.GPS;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKLocationManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 供手机连接GPS用
 */
public class GpsMultyTypeLocator
{
	public static final byte SERVICE_GPS_ONLY = 0 ;
	public static final byte SERVICE_NETWORK_ONLY = 1 ;
	public static final byte SERVICE_GPS_AND_NETWORK = 2 ;
	public static final byte SERVICE_ALL = 3 ;
	public static final byte SERVICE_BAIDU_ONLY = 4 ;

	/**
	 * LOCATOR_* values label the reported fix in listener callbacks and getLastLocationType;
	 * SERVICE_* values select providers in start and key the locations map.
	 */
	public final static byte LOCATOR_GPS = 5 ;
	public final static byte LOCATOR_NETWORK_GOOGLE = 6 ;
	public final static byte LOCATOR_BAIDU = 7 ;

	private LocationManager locationManager = null ;

	private MKLocationManager lmanager_baidu = null ;

	/**
	 * Returns null for a null context; a null bmManager throws NullPointerException in the
	 * constructor, which calls getLocationManager on it.
	 */
	public static GpsMultyTypeLocator createInstance( Context context,BMapManager bmManager)
	{
		if( context == null )
			return null ;

		return new GpsMultyTypeLocator( context,bmManager ) ;
	}

	public interface LocationListener
	{
		/**
		 * Called from the LocationChecker Timer's background thread, with a LOCATOR_* type.
		 */
		public void onLocationChanged(Location location,byte locationType);
		public void onStatusChanged(byte serviceType,String provider, int status, Bundle extras) ;
		public void onProviderEnabled(String provider,byte serviceType);
		public void onProviderDisabled(String provider,byte serviceType);
	}

	/**
	 * Recorded by start and read by stop, so the listeners removed match those registered.
	 */
	private byte serviceType = SERVICE_GPS_ONLY ;
	private LocationListener listener = null ;
	// 各定位来源最近收到的位置
	private HashMap<Byte, Location> locations = new HashMap<Byte, Location>();

	/**
	 * 构造方法
	 *
	 * @param context
	 */
	private GpsMultyTypeLocator(Context context, BMapManager bmManager) {
       //初始化定位对象
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		if( lmanager_baidu == null )
			lmanager_baidu = bmManager.getLocationManager();
	}

	public void setLocationListener( LocationListener listener )
	{
		this.listener = listener ;
	}

	/**
	 * Set by start and cleared by stop; a second start without a stop does nothing.
	 */
	boolean m_bIsStarted = false ;

	public boolean isStarted()
	{
		return m_bIsStarted ;
	}
	/**
	 * minTime from start, in ms; the acceptance test in LocationChecker measures elapsed time
	 * against it.
	 */
	private long checkTimeDistance = 30*1000;
	public synchronized void start( byte serviceType , long minTime, float minDistance )
	{
        if (!m_bIsStarted) {
            m_bIsStarted = true;

            checkTimeDistance = minTime;
            lastTime = System.currentTimeMillis();

            //基站定位间隔的上下界
            int minDelayBaidu = (int) (minTime - 2000) / 1000;
            // With minTime 60000 this gives minDelayBaidu 58 and maxDelayBaidu 60; the cast on the
            // line above applies to minTime - 2000 before the integer division by 1000.
            int maxDelayBaidu = (int) (minTime / 1000);
            if (minDelayBaidu < 1) {
                minDelayBaidu = 1;
            }

            if (maxDelayBaidu < 2) {
                maxDelayBaidu = 2;
            }

            // The Android providers' interval is two less than minDelayBaidu, and at least 1. For
            // minTime 60000 it is 56, or 56000 ms; for 3000 it is 1 - 2 = -1, raised to 1, or 1000
            // ms.
            long new_MinTime = minDelayBaidu - 2;
            if (new_MinTime < 1) {
                new_MinTime = 1;
            }

            new_MinTime = new_MinTime * 1000;

            Log.v( "_gps_" , "gps与基站定位时间间隔: " + new_MinTime );

            // Types outside SERVICE_GPS_ONLY..SERVICE_BAIDU_ONLY fall back to GPS only.
            if (serviceType < SERVICE_GPS_ONLY || serviceType > SERVICE_BAIDU_ONLY) {
                this.serviceType = SERVICE_GPS_ONLY;
            } else {
                this.serviceType = serviceType;
            }

            // SERVICE_ALL registers GPS, network and Baidu listeners; SERVICE_GPS_AND_NETWORK
            // registers only the first two.
            if (this.serviceType == SERVICE_GPS_ONLY) {
                this.addLocationListener(LocationManager.GPS_PROVIDER, new_MinTime, minDistance, this.gpsListener);
            } else if (this.serviceType == SERVICE_NETWORK_ONLY) {
                this.addLocationListener(LocationManager.NETWORK_PROVIDER, new_MinTime, minDistance, this.networkListener);
            } else if (this.serviceType == SERVICE_GPS_AND_NETWORK) {
                this.addLocationListener(LocationManager.GPS_PROVIDER, new_MinTime, minDistance, this.gpsListener);
                this.addLocationListener(LocationManager.NETWORK_PROVIDER, new_MinTime, minDistance, this.networkListener);
            } else if (this.serviceType == SERVICE_ALL) {
                this.addLocationListener(LocationManager.GPS_PROVIDER, new_MinTime, minDistance, this.gpsListener);
                this.addLocationListener(LocationManager.NETWORK_PROVIDER, new_MinTime, minDistance, this.networkListener);

                // Passes maxDelayBaidu first and minDelayBaidu second, both in seconds.
                this.lmanager_baidu.setNoitifyInternal(maxDelayBaidu, minDelayBaidu);

                Log.v("_gps_", "百度定位时间间隔(最小/最大): " + minDelayBaidu + "/" + maxDelayBaidu);

                addLocationListenerBaidu(baiduListener);
            } else if (this.serviceType == SERVICE_BAIDU_ONLY) {
                this.lmanager_baidu.setNoitifyInternal(maxDelayBaidu, minDelayBaidu);

                Log.v("_gps_", "百度定位时间间隔(最小/最大): " + minDelayBaidu + "/" + maxDelayBaidu);

                addLocationListenerBaidu(baiduListener);
            }
        }
	}

	/**
	 * Does nothing unless started. Cancels the running checker Timer and empties the stored fixes,
	 * so a restart begins with an empty map.
	 */
	public synchronized void stop()
	{
		if( this.m_bIsStarted )
		{
			lastTime = 0;

			this.m_bIsStarted = false ;

			if( checker != null )
			{
				checker.cancel();
				checker = null ;
			}

			this.locations.clear();

			if( this.serviceType == SERVICE_GPS_ONLY )
			{
				this.removeLocationListener( this.gpsListener );
			}else if( this.serviceType == SERVICE_NETWORK_ONLY )
			{
				this.removeLocationListener( this.networkListener );
			}else if( this.serviceType == SERVICE_GPS_AND_NETWORK )
			{
				this.removeLocationListener( this.gpsListener );
				this.removeLocationListener( this.networkListener );
			}else if( this.serviceType == SERVICE_ALL )
			{
				this.removeLocationListener( this.gpsListener );
				this.removeLocationListener( this.networkListener );

				this.removeBaiduLocationListener( this.baiduListener );
			}else if( this.serviceType == SERVICE_BAIDU_ONLY )
			{
				this.removeBaiduLocationListener( this.baiduListener );
			}
		}
	}

	/**
	 * Returns false for a null listener, or if requestLocationUpdates throws; with a null
	 * locationManager it returns true without registering.
	 */
	private boolean addLocationListener(String provider, long minTime, float minDistance,android.location.LocationListener listener) {
		boolean b = true;
		{
			if (listener == null) {
				b = false;
			}else
			{
				try {
					if (locationManager != null) {
						locationManager.requestLocationUpdates(provider, minTime, minDistance,
								listener);
					}
				} catch (Exception e) {
					b = false;
					e.printStackTrace();
				}
			}
			return b;
		}
	}

	private void addLocationListenerBaidu( com.baidu.mapapi.LocationListener listener )
	{
		if( this.lmanager_baidu != null )
		{
			this.lmanager_baidu.requestLocationUpdates( listener );
		}
	}

	private boolean removeLocationListener( android.location.LocationListener listener)
	{
		boolean b = true;
		{
			if (listener == null) {
				b = false;
			}else
			{
				try {
					if (locationManager != null) {
						locationManager.removeUpdates(listener);
					}
				} catch (Exception e) {
					b = false;
					e.printStackTrace();
				}
			}
			return b;
		}
	}

	/**
	 * Returns false when there is no listener or no Baidu manager, so nothing is removed.
	 */
	private boolean removeBaiduLocationListener( com.baidu.mapapi.LocationListener listener )
	{
		if( listener == null || lmanager_baidu == null )
			return false ;

		lmanager_baidu.removeUpdates( listener );
		return true ;
	}

	/**
	 * The last accepted fix, set on the timer thread; null until the first fix is accepted.
	 */
	public Location getLastLocation()
	{
		return this.lastLocation ;
	}

	/**
	 * Stays 0 until a fix is accepted, and 0 matches none of the LOCATOR_* values.
	 */
	public byte getLastLocationType()
	{
		return lastLocationType ;
	}

	/** GPS定位监听器**/
	private android.location.LocationListener gpsListener = new android.location.LocationListener() {//实现LocationListener接口
		public void onLocationChanged(Location location) {

			// A null location is forwarded as well and stored under its key; getExactlyLocation
			// skips it.
			locationChanged( location , SERVICE_GPS_ONLY ) ;
			if( location != null )
				Log.v("_gps_", "gps location changed: " + location.getLongitude() + " , "  + location.getLatitude() + " , " + location.getAccuracy() );
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private android.location.LocationListener networkListener = new android.location.LocationListener() {//实现LocationListener接口
		public void onLocationChanged(Location location) {

			locationChanged( location , SERVICE_NETWORK_ONLY ) ;
			if( location != null )
				Log.v("_gps_", "network location changed: " + location.getLongitude() + " , "  + location.getLatitude() + " , " + location.getAccuracy() );
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private com.baidu.mapapi.LocationListener baiduListener = new com.baidu.mapapi.LocationListener()
	{
        public void onLocationChanged(Location loc)
        {
            GpsMultyTypeLocator.this.locationChanged(loc, SERVICE_BAIDU_ONLY);

            if (loc != null)
                Log.v("_gps_", "baidu location changed: " + loc.getLongitude() + " , " + loc.getLatitude() + " , " + loc.getAccuracy());
        }

	};

	// 上一次的有效定位位置
	private Location lastLocation = null;
	/**
	 * Time of the last accepted fix, or of start(); the acceptance test measures elapsed time from
	 * it.
	 */
	private long lastTime = 0;
	private byte lastLocationType = 0;

	/**
	 * Each source keeps only its newest fix. When no checker is running, a new one starts with a
	 * 2000 ms delay and a 3000 ms period.
	 */
	private synchronized void locationChanged( Location location, byte locationType )
	{
		// 选取最优位置
		locations.remove( locationType );
		locations.put( locationType , location );

		if( checker == null )
		{
			checker = new LocationChecker() ;
			checker.start( 2000 , 3000 );
		}
	}

	private LocationChecker checker = null ;

	/**
	 * Each LocationChecker serves one round. Once it reports a fix, it clears isStarted and the
	 * checker field, its task cancels itself on the next tick, and the next fix creates a new
	 * Timer.
	 */
	private class LocationChecker extends Timer
	{
		private boolean isStarted = false ;

		public void start( long delay, long timeDistance )
		{
			if( isStarted )
				return ;

			isStarted = true ;
			this.schedule( task ,delay , timeDistance );
		}

		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				// Inside the task, cancel() is TimerTask.cancel, which stops future runs of this
				// task.
				if( !isStarted )
				{
					cancel();
					isStarted = false ;
				}else
				{
					// With no fix stored, this tick does nothing and waits for the next one.
					if( locations.isEmpty() )
						return ;

					// Example with checkTimeDistance 60000 and only one fix stored: a GPS fix of
					// accuracy 20 at 30 s waits until 60 s; a network fix of accuracy 500 at 10 s
					// waits until 65 s; a network fix of accuracy 100 at 10 s is reported at once.
					long time = System.currentTimeMillis() ;
					Location gps = locations.get( SERVICE_GPS_ONLY );
					Location network = locations.get( SERVICE_NETWORK_ONLY );
					Location baidu = locations.get( SERVICE_BAIDU_ONLY );

					// 找到定位精度最好的
					Location currLocation = getExactlyLocation( gps , network , baidu ) ;

					// 精度不超过300，或超出检查间隔5秒后才采用
					if( currLocation != null &&
						( time - lastTime >= checkTimeDistance || network != null || baidu != null ) &&
						( currLocation.getAccuracy() <= 300 || time - lastTime >= checkTimeDistance + 5000 ) )
					{
						// The type is chosen by comparing references with the three stored fixes,
						// in GPS, network, Baidu order.
						if( currLocation == gps )
						{
							lastLocationType = LOCATOR_GPS ;
						}else if( currLocation == network )
						{
							lastLocationType = LOCATOR_NETWORK_GOOGLE ;
						}else if( currLocation == baidu )
						{
							lastLocationType = LOCATOR_BAIDU ;
						}

						lastLocation = currLocation ;

						// Removes all three fixes, so the next round uses only fixes that arrive
						// after this report.
						gps = locations.remove( SERVICE_GPS_ONLY );
						network = locations.remove( SERVICE_NETWORK_ONLY );
						baidu = locations.remove( SERVICE_BAIDU_ONLY );

						lastTime = time ;

						if( listener != null )
						{
							// Runs on the Timer thread, not on the thread that called start.
							listener.onLocationChanged( lastLocation , lastLocationType );
						}

						isStarted = false ;

						// Lets the next locationChanged start a new round with a fresh
						// LocationChecker.
						checker =  null ;
					}
				}
			}

		};
	}

	/**
	 * Returns the fix with the lowest getAccuracy and skips nulls; returns null if every fix is
	 * null. On a tie the earlier argument wins, so GPS beats network and network beats Baidu.
	 * Example: GPS null, network 40, Baidu 25 gives Baidu.
	 */
	private Location getExactlyLocation( Location... locations )
	{
		if( locations == null || locations.length == 0 )
			return null ;

		Location max = null ;

		for( Location tmp : locations )
		{
			// While max is still null it takes tmp even when tmp is null, so leading nulls are
			// replaced by the next element.
			if( max == null )
			{
				max = tmp ;
			}else
			{
				if( tmp == null )
					continue ;

				if( max.getAccuracy() > tmp.getAccuracy() )
				{
					max = tmp ;
				}
			}
		}

		return max ;
	}

	protected void finalize() throws Throwable
	{
		// Unregisters the providers and cancels the checker if the object is collected while still
		// started.
		this.stop();
		super.finalize();
	}
}
