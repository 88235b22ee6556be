/*
 * Turns raw position fixes from GpsMultyTypeLocator into throttled, distance-filtered location
 * notifications and city-change notifications for the registered OnLocationChangedListener
 * objects. start() builds the locator with SERVICE_ALL and hands its fixes to one anonymous
 * listener, which admits one fix at a time through isProcessPoint. Fixes not from the Baidu source
 * go straight to GpsLocationToCityMonitor. Baidu fixes are posted to correctHandler, corrected by
 * a GpsLocationCorrectorBaidu and then checked. The city monitor's callback drops results that
 * arrive within timeDistance ms of the last accepted one, compares the raw fix with the anchor
 * lastPoint, notifies listeners and then clears isProcessPoint.
 */
package com.lib.GPS;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.BMapManager;

import java.util.Vector;

public class GpsLocationLocator
{
	public static final int default_rangeDistance = 100 ;
    public static final long default_timeDistance = 200000;

	public  static final int TIME_DISTANCE =45000 ;
	/**
	 * Fallback threshold that setDistance uses when it is given a negative value.
	 */
	public static final int DEFAULT_DISTANCE =200;
	/**
	 * Both callbacks run inside the city monitor's result handler while lock is held; the location
	 * array holds the raw fix first and the corrected fix, or null, second.
	 */
	public interface OnLocationChangedListener
	{
		/**
		 * For the first fix accepted after start, distance is userfulDistance itself rather than a
		 * measured value; after that it is the measured distance from the previous anchor.
		 */
		public void onLocationChanged( Location[] location, float distance , AddressInfo[] addressInfo ) ;
         public void onCityNameChanged( AddressInfo addressInfo );
	}

	/**
	 * Stays null if the monitor's constructor throws, for example when bmManager is null, because
	 * the constructor below only prints the exception.
	 */
	private GpsLocationToCityMonitor locationCityMonitor = null ;

	private GpsMultyTypeLocator locator = null ;

	private GpsMultyTypeLocator.LocationListener listner = null ;

	private Vector<OnLocationChangedListener> listeners =
			new Vector<OnLocationChangedListener>()  ;

	/**
	 * lastPoint is the anchor, and it moves only when a fix lies at least userfulDistance away;
	 * lastestPoint is a copy made in the city callback and is what getLastPoint returns.
	 */
	private FromatedPoint lastestPoint = null ;
	private FromatedPoint lastPoint = null ;

	/**
	 * Threshold compared with the value returned by GPSToolkit.getGpsPointDistance.
	 */
	private int userfulDistance = DEFAULT_DISTANCE ;

	/**
	 * Set when a fix enters the correction and city-check pipeline, and cleared when the city
	 * callback finishes; while it is set, further fixes from the locator are ignored.
	 */
	private boolean isProcessPoint = false ;

	private Context context = null ;

	private BMapManager bmManager ;

	public GpsLocationLocator( Context context , BMapManager bmManager, int checkDistance, String cityCode, String cityName )
	{
		this.bmManager = bmManager ;

		// Test coordinates, used only when enableTest is true.
		testLogitude = 116.4f ;
		testLatitude = 39.9f ;

		this.context = context ;
		setDistance( checkDistance );
		try {
			this.locationCityMonitor = new GpsLocationToCityMonitor( context , bmManager, cityCode, cityName,
                    new GpsLocationToCityMonitor.OnLocationCityCheckListener() {
                        @Override
                        public void onCheckResult(boolean isChanged, Location[] location, AddressInfo[] addressInfo) {

                            // lock is taken only here, so it serializes overlapping city callbacks
                            // with one another.
                            synchronized (lock)
                            {
                                // start() sets isFirstStart, so the first result after each start
                                // always passes and only records its time.
                                if( isFirstStart )
                                {
                                    lastChangeTime = System.currentTimeMillis();
                                    isFirstStart = false ;
                                }
                                else
                                {
                                    long currTime = System.currentTimeMillis();
                                    //判断距离上次位置改变已经时间是否大于定位时间间隔  小于直接返回
                                    if( currTime - lastChangeTime < timeDistance )
                                    {
                                        isProcessPoint = false;
                                        return;
                                    }
                                    lastChangeTime = currTime ;
                                }

                                lastestPoint = null ;

                                // stop() nulls lastPoint, so the first accepted fix after a
                                // restart becomes the anchor and is reported without any distance
                                // check.
                                if( lastPoint == null ) {
                                    // Uses location[0], the raw fix, not the corrected one in
                                    // location[1].
                                    lastPoint = GPSToolkit.getFormatedPointValue((float) location[0].getLongitude(),
                                            (float) location[0].getLatitude());
                                    lastestPoint = lastPoint.copy();

                                    for (OnLocationChangedListener l : listeners) {
                                        l.onLocationChanged(location, userfulDistance, addressInfo);
                                    }
                                } else {

                                    FromatedPoint newP = GPSToolkit.getFormatedPointValue((float) location[0].getLongitude(),
                                            (float) location[0].getLatitude());
                                    float distance = GPSToolkit.getGpsPointDistance(lastPoint, newP);

                                    Log.v("_gps_", "distance:" + distance + " , " + userfulDistance + "\n");

                                    {
                                        // Copies the anchor as it stands before any update below.
                                        lastestPoint = lastPoint.copy();
                                        // 距离达到定位改变距离时更新位置并通知
                                        if (distance >= userfulDistance) {
                                            // The distance is always measured from the anchor, not
                                            // from the previous fix. With a threshold of 200, a
                                            // fix 150 away is ignored, and a later fix 210 away is
                                            // reported with 210 and becomes the new anchor.
                                            lastPoint.latitude = newP.latitude;
                                            lastPoint.longitude = newP.longitude;

                                            for (OnLocationChangedListener l : listeners) {
                                                l.onLocationChanged(location, distance, addressInfo);
                                            }

                                        }
                                    }
                                }

                                // City changes are reported whether or not the distance threshold
                                // was reached, but not for results dropped by the time check
                                // above.
                                if (isChanged) {
                                    for (OnLocationChangedListener l : listeners) {
                                        l.onCityNameChanged(addressInfo[0]);
                                    }
                                }

                                isProcessPoint = false;
                            }
                        }
                    } );
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Receives the single fix chosen by GpsMultyTypeLocator's checker, on that checker's Timer
		// thread.
		this.listner = new GpsMultyTypeLocator.LocationListener()
		{
			@Override
			public void onLocationChanged( Location location , byte locationType ) {

				if( location == null )
					return ;

				if( !isProcessPoint )
				{
					isProcessPoint = true ;

					// Stops any pending correction and detaches its listener, so a late result for
					// an earlier fix does not reach the city monitor.
					if( corrector != null )
					{
						corrector.stop();
						corrector.setCorrectListener( null );
					}
					// Each admitted fix gets a new id; the correction listener in start() ignores
					// results tagged with any other id.
					id_corrrect = id_corrrect + 1 ;

					// 模拟用的
					if( enableTest )
					{
						location.setLongitude( testLogitude );
						location.setLatitude( testLatitude );
					}

					Log.v( "_gps_" , "final location changed: " + location.getLongitude() + " , " + location.getLatitude() + " , " + location.getAccuracy() + "\n" + locationType + "\n" );

					// Non-Baidu fixes are marked as Google-type points and checked with no
					// corrected location. Baidu fixes go through correctHandler, so the corrector
					// is created and started on that handler's thread.
					if( locationType != GpsMultyTypeLocator.LOCATOR_BAIDU )
					{
						BaiduAddressResolver.markLocationAsGooglePoint( location );
						locationCityMonitor.checkCityByLocation( location , null );
					}else
                    {
                        // arg1 carries the fix id and obj carries the raw fix, for handleMessage
                        // in start().
                        Message msg = correctHandler.obtainMessage();
                        msg.arg1 = id_corrrect ;
                        msg.obj = location ;

                        msg.sendToTarget();
                    }
				}

			}

			@Override
			public void onStatusChanged(byte serviceType , String provider ,
					int status , Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider , byte serviceType) {

			}

			@Override
			public void onProviderDisabled(String provider , byte serviceType) {

			}
		};
	}


	/**
	 * 模拟供用
	 * @param latitude
	 * @param logitude
	 */
	public void setTestGps( double latitude, double logitude )
	{
		testLogitude = (float) logitude ;
		testLatitude = (float) latitude ;
	}

	/**
	 * A negative value falls back to DEFAULT_DISTANCE (200); 0 is kept, so any non-negative
	 * measured distance triggers a notification.
	 */
	public void setDistance( int distance )
	{
		if( distance >= 0 )
			this.userfulDistance = distance;
		else
			userfulDistance = DEFAULT_DISTANCE ;

	}
	private Object lock = new Object() ;
	public boolean enableTest = false ;

	private boolean isFirstStart = true ;
	private long lastChangeTime = 0 ;
    /**
     * Default used until start() overwrites it with its timeDistance argument, which also becomes
     * the locator's minimum interval in ms.
     */
    private long timeDistance = 60000;
	/**
	 * Returns false only for a null context. A repeated call restarts from scratch: stop()
	 * releases the previous locator and clears the anchor before the new locator is set up.
	 */
	public boolean start( Context context ,int timeDistance, int rangeDistance)
	{


        if( context == null )
			return false ;

		// Created once, on the first start; a no-argument Handler binds to the calling thread's
		// Looper, so that thread must have one.
		if( correctHandler == null )
        {
            correctHandler = new Handler()
            {
                public void handleMessage(Message msg) {

                    // A new corrector is made for each message and stored in the field, so the
                    // locator listener can stop it when the next fix arrives.
                    corrector = new GpsLocationCorrectorBaidu() ;
                    corrector.setCorrectListener( new GpsLocationCorrectorBaidu.GpsCorrectListener() {
                        public void onGpsLocationCorrected( int id,
                                                            Location srcLocation,
                                                            Location destLocation ) {

                            // Drops corrections for fixes that a newer fix has already replaced.
                            if( id == id_corrrect )
                            {
                                if( enableTest && destLocation != null )
                                {
                                    destLocation.setLongitude( testLogitude );
                                    destLocation.setLatitude( testLatitude );
                                }

                                if( destLocation != null )
                                    Log.v( "_gps_" , "location corrected: src(" + srcLocation.getLatitude() + " , " + srcLocation.getLongitude() + ") dest(" + destLocation.getLatitude() + " , " + destLocation.getLongitude() + ")" );
                                else
                                    Log.v( "_gps_" , "location corrected: src(" + srcLocation.getLatitude() + " , " + srcLocation.getLongitude() + ") dest null" );

                                // The corrected location may be null; the raw fix is always passed
                                // as the first argument.
                                locationCityMonitor.checkCityByLocation( srcLocation , destLocation );
                            }
                        }
                    } );
                    corrector.start(msg.arg1, (Location) msg.obj);

                    super.handleMessage(msg);
                }
            };
        }


		this.context = context ;

		// stop() sets isFirstStart to false, so the reset to true has to come after this call.
		stop();

		isFirstStart = true ;

		started = true ;
		this.timeDistance = timeDistance ;
		locator = GpsMultyTypeLocator.createInstance( context , bmManager);
		locator.setLocationListener( listner );
		// Always requests every source; timeDistance and rangeDistance become the locator's
		// minTime in ms and its minDistance.
		locator.start(GpsMultyTypeLocator.SERVICE_ALL, timeDistance, rangeDistance);

        Log.v( "_gps_" , "start" );
		return true ;
	}

	private boolean started = false ;

	public boolean isStarted()
	{
		return started ;
	}

	/**
	 * Registered listeners, correctHandler and any running corrector are left as they are.
	 */
	public void stop()
	{
        Log.v( "_gps_", "stop" );

		isProcessPoint = false ;
		isFirstStart = false ;
		if( locator != null )
		{
			locator.stop();
			locator.setLocationListener( null );
			locator = null ;
		}
		// Clearing the anchor makes the next accepted fix a fresh starting point.
		lastPoint = null ;

		started = false ;
	}

	public void addListener( OnLocationChangedListener listener )
	{
		if( listener == null )
			return ;

		// Duplicates, as judged by equals, and null listeners are ignored.
		if( listeners.indexOf( listener ) == -1 )
			listeners.add( listener );
	}

	public void removeListener( OnLocationChangedListener listener )
	{
		if( listener == null )
			return ;

		listeners.remove( listener );
	}

	public void clearListener()
	{
		listeners.clear();
	}


    private Handler correctHandler = null;
	private GpsLocationCorrectorBaidu corrector = null ;
	/**
	 * Incremented for each admitted fix; used as the correction request id.
	 */
	private int id_corrrect = 0 ;

	private float testLogitude = 0 ;
	private float testLatitude = 0 ;


	protected void finalize() throws Throwable
	{
		if( locator != null )
		{
			locator.stop();
			locator = null ;
		}

		this.listner = null ;
		this.listeners.clear();
		listeners = null ;

		System.gc();
		super.finalize();
	}

	/**
	 * Returns null until the first city result has been processed.
	 */
	public FromatedPoint getLastPoint()
	{
		return lastestPoint ;
	}
}
