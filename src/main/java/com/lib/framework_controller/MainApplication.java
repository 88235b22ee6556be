/*
 * Application base that builds the controller manager at start-up, can start the map location
 * service on demand, and tears everything down on exit. Subclasses supply the manager and their
 * own release step. Controllers and screens reach this object through getInstance, which casts the
 * application context, so the running application must be a subclass of this class.
 */
package com.lib.framework_controller;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.lib.Data.ResourceId;

public abstract class MainApplication extends Application
{
	public static boolean enableTestCode = false;
	public static boolean enableDebug = false;
	public ControllerManager controllers;
	private boolean enableGPS = false;
	public BMapManager locationManager = null;
	
	public MainApplication()
	{
		controllers = null;
	}	
	
	@Override
	public void onCreate()
	{
		if (enableDebug)
		{
			// Tracing only starts when the static flag is set before onCreate runs; exit stops it.
			Debug.startMethodTracing("photocollection",20480000);
		}
		createControllerManager();
		super.onCreate();
	}
	public void initGps(){
		// Runs once; later calls do nothing while the manager is held.
		if(locationManager == null){
			locationManager = new BMapManager(this); 
			// The map key is looked up by resource name through ResourceId rather than through a
			// compiled R field.
			String id = this.getString(new ResourceId().getId(this, "R.string.mapbaiducode"));
            locationManager.init(id, new MKGeneralListener(){
            	@Override
            	public void onGetPermissionState(int iError) {    
            	    if (iError == 300) {    
            	        //授权Key错误：    
            	    	Toast.makeText(MainApplication.this,"地图apikey错误，无法正常启动定位！",Toast.LENGTH_LONG).show();
            	    }
            	}
				@Override
				public void onGetNetworkState(int iError) {
					
				}    
            });           
			locationManager.start();
			enableGPS = true;
		}
	}
	public boolean isGPSEnabled(){
		return enableGPS;
	}
	public static MainApplication getInstance(Context context)
	{
		return context == null ? null : (MainApplication)context.getApplicationContext();
	}
	
	protected abstract void createControllerManager();
	
	public void exit()
	{
		new AsyncTask<Integer, Void, Integer>()
		{

			@Override
			protected Integer doInBackground(Integer... params)
			{
				// Subclass cleanup runs first on a background thread; the map service is then shut
				// down and the process is killed, so the app does not continue after exit.
				release();
				if (enableDebug)
				{
					Debug.stopMethodTracing();
				}
				/**退出时释放MapApi*/
				if(locationManager!=null){
					locationManager.stop();
					locationManager.destroy();
					locationManager = null;
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				return null;
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				super.onPostExecute(result);
			}
			
		}.execute(0);
	}
	
	protected abstract void release();
}
