/*
 * Turns locations into addresses one at a time: getAddress queues them, startReverse takes the
 * head of the queue, and each completion path clears the busy flag and starts the next one.
 * Locations flagged by markLocationAsGooglePoint go to a GpsAddressResolver thread that tries
 * GPSToolkit.getAddress, then NokiaAddressResolver, then Baidu. All other locations go straight to
 * Baidu's MKSearch reverse geocoding. The queue, isGetting and currentLocation are shared and
 * changed under lock, so at most one lookup runs at a time, and each result reaches the
 * OnLocationResolvedListener from either the worker thread or the MKSearch callback.
 */
package com.lib.GPS;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

import java.util.LinkedList;

public class BaiduAddressResolver {
	private BMapManager manager = null;
	private MKSearchListener listener = null;
	private MKSearch searcher = null;
	private Context context = null;
	private OnLocationResolvedListener resListener = null;
	private Object lock = new Object();
	private Location currentLocation = null;
	/**
	 * Pending locations in arrival order; getAddress appends to the end and startReverse removes
	 * from the front.
	 */
	private LinkedList<Location> locs = new LinkedList<Location>();
	/**
	 * True while currentLocation is being resolved; only the completion paths reset it, and that
	 * reset is what lets the next queued item start.
	 */
	private boolean isGetting = false;
	private GpsAddressResolver gpsResolver = null;
	public interface OnLocationResolvedListener{
		public void onGetLocation(Location location,AddressInfo addr);
	}

	private class GpsAddressResolver extends Thread{
		@Override
		public void run() {
			AddressInfo addr = null;
			// Read once into a local, because startReverse may replace currentLocation as soon as
			// isGetting is cleared.
			Location loc =	currentLocation;
			if(loc!=null)
			addr = GPSToolkit.getAddress(context, loc);
			// 系统解析失败时改用Nokia解析
			if(addr==null)
				addr = NokiaAddressResolver.resoloveAddress(loc);
			if(addr != null){
				if(resListener!=null)
					resListener.onGetLocation(loc, addr);
				synchronized (lock) {
					isGetting = false;
					if(!locs.isEmpty()){
						startReverse();
					}
				}
			}else{
				// Both lookups failed, so the point goes on to Baidu. isGetting stays set, so
				// currentLocation is kept until its onGetAddrResult reports it and starts the next
				// queued location.
				searcher.reverseGeocode(new GeoPoint((int)(currentLocation.getLatitude()*1E6),(int)(currentLocation.getLongitude()*1E6)));
			}
		}
	}
	private BaiduAddressResolver(){}
	public BaiduAddressResolver(Context context,BMapManager manager){
		this.context = context;
		this.manager = manager;
		// init must run first because it creates the listener passed to searcher.init two lines
		// below; called later, searcher.init would receive null.
		init();
		searcher = new MKSearch();
		searcher.init(this.manager, this.listener);
	}
	public void setOnLocationResolvedListener(OnLocationResolvedListener listener){
		this.resListener = listener;
	}

	public void getAddress(Location ... locations){
		if(locations == null || locations.length==0)
			return;
		synchronized (lock) {
			int len = locations.length;
			for(int i=0;i<len;i++){
				if(locations[i]!=null){
					this.locs.add(locations[i]);
				}else{
					// A null argument is queued as a provider "xxx" Location at 0,0, so every
					// argument still gets its own callback in order; onGetAddrResult reports such
					// entries as (null, null).
					Location loc = new Location("xxx");
					loc.setLatitude(0);
					loc.setLongitude(0);
					this.locs.add(loc);
				}
			}
			startReverse();
		}
	}

	private void startReverse(){
		// Does nothing while a lookup is running; callers hold lock, and the path that finishes
		// the current lookup calls this again.
		if(isGetting == false && locs.isEmpty()==false){
			currentLocation = locs.removeFirst();
			isGetting = true;
			Bundle data = currentLocation.getExtras();
			// Missing extras or a missing key read as 0, so only points marked with 1 take the
			// thread path.
			if(data!=null && data.getByte("isgoogle", (byte)0)==1){
				if(gpsResolver!=null){
					gpsResolver = null;
				}
				// A new thread is made for each marked location; any earlier one keeps running on
				// its own.
				gpsResolver = new GpsAddressResolver();
				gpsResolver.start();

			}else{
				// GeoPoint takes integer microdegrees: latitude 39.915 becomes 39915000, and the
				// int cast truncates any digits beyond six decimals.
				searcher.reverseGeocode(new GeoPoint((int)(currentLocation.getLatitude()*1E6),(int)(currentLocation.getLongitude()*1E6)));
			}
		}
	}

	private void init(){
		listener = new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {


			}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,int arg1) {

			}

			@Override
			/**
			 * 根据百度反向地址解析结果获得地址
			 * @param	info
			 */
			public void onGetAddrResult(MKAddrInfo info, int arg1) {
				// Captured before startReverse can overwrite currentLocation with the next queued
				// item.
				Location loc = currentLocation;
				// The next lookup is started before the listener runs, so a slow listener does not
				// hold up the queue.
				synchronized (lock) {
					isGetting = false;
					if(locs.isEmpty()==false){
						startReverse();
					}
				}
				if(resListener!=null){
					if(loc!=null && loc.getProvider().equals("xxx")){
						loc = null;
						resListener.onGetLocation(loc, null);
					}
					else{
						AddressInfo addr = null;
						if(info!=null){
							// strAddr is passed as null, so the address text is built from the
							// components.
							addr = GPSToolkit.convertAddrFromBaiduAddr(info.addressComponents,null);
							Log.v("_gps_", "gps地址解析: ("+loc.getLatitude()+" , "+loc.getLongitude()+")("+info.geoPt.getLatitudeE6()*1.0f/1E6+" , "+info.geoPt.getLongitudeE6()*1.0f/1E6+")"+info.strAddr);
						}else{
							Log.v("_gps_", "gps地址解析: ("+loc.getLatitude()+" , "+loc.getLongitude()+") "+addr);
						}

						resListener.onGetLocation(loc, addr);
					}

				}

			}
		};

	}

	/**
	 * 标记该位置为google坐标，解析时优先使用系统地址解析
	 * @param	l
	 */
	public static void markLocationAsGooglePoint(Location l){
		if(l!=null){
			Bundle data = l.getExtras();
			if(data == null){
				data = new Bundle();
			}
			data.putByte("isgoogle", (byte)1);
			// setExtras keeps a copy, so the flag is put in first.
			l.setExtras(data);
		}
	}


}
