/*
 * Downloads an update package in a background service and reports progress through one status-bar
 * notification and through permission-restricted broadcasts. A caller first stores the action
 * names, app name and icon in the updateServiceInfo preferences through init or setServiceInfo;
 * onCreate reloads them and refuses to run without them. onStart derives a file name from the url,
 * shows the ongoing notification and starts UpdateTask, which streams the file to external cache
 * while feeding updateProgress. onPostExecute then posts the downloaded or failed state and stops
 * the service. An UPDATE_STOP broadcast, sent by stopService, clears running so the loop ends and
 * the service shuts itself down.
 */
package com.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lib.Data.ResourceId;
import com.lib.activities.UpdateActivity;
import com.lib.receiver.ApkInstallActionReceiver;
import com.lib.toolkit.SystemFunctionToolkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 更新下载服务。
 * 在需要更新应用程序时直接启动此服务即可。
 * 启动服务的参数为包含远程地址的Intent
 * 示例。
 * 
 * Intent intent1=new Intent(this,UpdateService.class);
 * 
 * Bundle b=new Bundle();
 * 
 * b.putString("url", "update package url");
 * 
 * intent1.putExtras(b);
 * 
 * startService(intent1);
 * 
 *
 */
public class UpdateService extends Service
{
	/**
	 * Action names for the progress and stop broadcasts; static so other components can build
	 * matching intents, but set only after setServiceInfo, restoreInfo or onCreate has run in this
	 * process.
	 */
	public static String UPDATE_PROGRESS = null;
	public static String UPDATE_STOP = null;
	private static String appName = null;
	private static int iconRes = 0;
	
	public static void setServiceInfo(Context context,int resid)
	{
		if(context!=null)
		{
			ApplicationInfo info=context.getApplicationInfo();
			// ApplicationInfo.name is the Application class name and is null when none is
			// declared, in which case the action names start with "null".
			UPDATE_PROGRESS=info.name+ "_Update_Progress";
			UPDATE_STOP=info.name+"_Update_Stop";
			
			appName=context.getString(info.labelRes);
			iconRes=resid;
			
			// Persisted so onCreate can recover the values after the process has restarted and the
			// statics are empty.
			SharedPreferences sp = context.getSharedPreferences("updateServiceInfo",0);
			SharedPreferences.Editor ed=sp.edit();
			ed.putString("UPDATE_PROGRESS", UPDATE_PROGRESS);
			ed.putString("UPDATE_STOP", UPDATE_STOP);
			ed.putString("appName", appName);
			ed.putInt("icon", iconRes);
			ed.commit();
		}
	}
	
	/**
	 * One fixed id, so every state replaces the same notification and clearNotice can cancel it
	 * without a service instance.
	 */
	private static int notificationRef = 150;

	private String SERVICE_NAME = "";

	NotificationManager manager;

	Notification notification;

	String updatefile;

	String filename;

	private UpdateTask task = null;

	private StopBroadcast stoper = null;
	
	ResourceId res=null;
	

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	public static void restoreInfo(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("updateServiceInfo",0);
		UPDATE_PROGRESS=sp.getString("UPDATE_PROGRESS", null);
		UPDATE_STOP=sp.getString("UPDATE_STOP", null);
		appName = sp.getString("appName", null);
		// An absent icon reads as -1, which the drawable lookup in onCreate then rejects.
		iconRes = sp.getInt("icon", -1);
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		boolean isException=false;
		String excepDesc="";
		int line=0;
		
		res=new ResourceId();
		res.setContext(getApplicationContext());
		
		
		SharedPreferences sp = getSharedPreferences("updateServiceInfo",0);
		UPDATE_PROGRESS=sp.getString("UPDATE_PROGRESS", null);
		UPDATE_STOP=sp.getString("UPDATE_STOP", null);
		appName = sp.getString("appName", null);
		iconRes = sp.getInt("icon", -1);
		
		// Without stored names the service cannot build its intents, so creation is aborted with
		// an exception that carries a hand-built single stack frame.
		if(appName==null||UPDATE_PROGRESS==null||UPDATE_STOP==null)
		{
			isException=true;
			excepDesc="service info is null, you must call UpdateService.init() for global before start updateService!";
			line=85;
		}
		else
		{
			try
			{
				// Loads the drawable only to prove the id exists; the result is discarded.
				getResources().getDrawable(iconRes);
				System.gc();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				isException=true;
				excepDesc="can not find icon res " + iconRes + ", you must call UpdateService.init() for global before start updateService and make sure this icon is exist!";
				line=95;
			}
		}
		
		if(isException)
		{
			NullPointerException exception=new NullPointerException(excepDesc);
			StackTraceElement traces[]={new StackTraceElement("UpdataService", "onCreate()", "com.lib.service.UpdataService.java", line)};
			exception.setStackTrace(traces);
			throw exception;
		}
		
		// 注册停止广播的接收器
		stoper = new StopBroadcast();
		IntentFilter filter = new IntentFilter(UPDATE_STOP);
		// Registered once per service instance and unregistered by whichever of StopBroadcast or
		// onPostExecute ends the service.
		registerReceiver(stoper, filter);
		
		ResourceId res=new ResourceId();
		SERVICE_NAME = appName + getString(res.getId(this,"R.string.autoupdate"));
	}

	/**
	 * 在状态列表中显示开始更新
	 */
	void startNotify()
	{
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(iconRes, SERVICE_NAME,
				System.currentTimeMillis());
		// Ongoing, so the user cannot dismiss it while the download runs; updateProgress later
		// rewrites this same contentView and uses manager, so startNotify must run first.
		notification.flags=notification.flags|Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), res.getId(this,"R.layout.notify_page"));
		
		Intent notificationIntent = new Intent(this, UpdateActivity.class);
		notification.contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		

		manager.notify(notificationRef, notification);
	}
	
	/**
	 * Speed-measurement state kept across updateProgress calls: the time and byte count at the
	 * last refresh, and the last computed KB/s.
	 */
	long  tm_last=0;
	int size_last=0;
	float speed=0;
	
	
	/**
	 * 在状态列表中显示更新进度
	 * @param p
	 * @param all
	 */
	void updateProgress(int p, int all)
	{
		boolean update=false;
		long curtm=System.currentTimeMillis();
		// The first call only starts the timer; after that the notification refreshes at most once
		// per second. E.g. 204800 bytes now and 102400 at the last refresh, 2000 ms apart:
		// 102400*1000/1024/2000 = 50 KB/s.
		if(tm_last>0)
		{
			int t=(int)(curtm-tm_last);
			if(t>1000)
			{
				speed=(float)(p-size_last)*1000/1024/t;
				tm_last=curtm;
				size_last=p;
				update=true;
			}
		}
		else
		{
			tm_last=curtm;
			size_last=0;
		}
		
		String str=getString(res.getId(this,"R.string.downloaddingUpdate"));
		// Truncates to one decimal place: 12.37 becomes 123, then 12.3.
		str+=(int)(speed*10)/10.0f;
		str+="KB/S";
		
		
		if(update)
		{
		Log.v("mylog","remove view: "+notification.contentView);
		
		notification.contentView.setTextViewText(res.getId(this,"R.id.txt_info"), str);

		notification.contentView.setProgressBar(res.getId(this,"R.id.progressBar"), all,p, false);
		// getContentLength gives -1 when the server sends no length, so the percentage falls back
		// to 0%.
		if (all > 0)
		{
			// Widened to long before multiplying so large sizes do not overflow: 30000000 times
			// 100 exceeds int range, and with all=40000000 this shows 75%.
			notification.contentView.setTextViewText(res.getId(this,"R.id.progressText"), Integer
					.toString((int) ((long) p * 100 / all))
					+ "%");
		}
		else
		{
			notification.contentView.setTextViewText(res.getId(this,"R.id.progressText"), "0%");
		}

		Intent notificationIntent = new Intent(this, UpdateActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The same figures go both to the activity opened from the notification and, below, to
		// UPDATE_PROGRESS listeners holding the install-message permission.
		notificationIntent.putExtra("downloaded", false);
		notificationIntent.putExtra("downloadsize", p);
		notificationIntent.putExtra("allsize", all);
		notificationIntent.putExtra("speed", speed);
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		manager.notify(notificationRef, notification);
		
		Intent bin = new Intent(UPDATE_PROGRESS);
		bin.putExtra("downloaded", false);
		bin.putExtra("downloadsize", p);
		bin.putExtra("allsize", all);
		bin.putExtra("speed", speed);
		sendBroadcast(bin, getPackageName() + ApkInstallActionReceiver.Broadcast_permission);
		}
	}

	/**
	 * Alternative to setServiceInfo: clears the preferences and stores names built from the given
	 * appName, e.g. "MyApp" gives "MyApp_progress" and "MyApp_stop"; the statics are untouched
	 * until onCreate or restoreInfo reads them.
	 */
	public static void init(Context context,String appName,int icon)
	{
		SharedPreferences sp = context.getSharedPreferences("updateServiceInfo",0);
		SharedPreferences.Editor et=sp.edit();
		et.clear();
		et.putString("UPDATE_PROGRESS", appName+"_progress");
		et.putString("UPDATE_STOP", appName+"_stop");
		et.putString("appName", appName);
		et.putInt("icon", icon);
		et.commit();
	}

	/**
	 * 清除状态列表中的提示
	 * @param context
	 */
	public static void clearNotice(Context context)
	{
		NotificationManager manager = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
		
		manager.cancel(notificationRef);
	}

	/**
	 * 更新失败提示
	 * @param str
	 */
	void udpateErrMsg(String str)
	{
		// The ongoing progress notification is cancelled and replaced; FLAG_NO_CLEAR keeps the new
		// one through clear-all, while FLAG_AUTO_CANCEL removes it once tapped.
		manager.cancel(notificationRef);
		
		notification = new Notification(iconRes, SERVICE_NAME,
				System.currentTimeMillis());
		notification.flags=notification.flags|Notification.FLAG_NO_CLEAR;
		notification.flags=notification.flags|Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(this, UpdateActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		notificationIntent.putExtra("downloaded", true);
		notificationIntent.putExtra("errmsg", str);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(),getString(res.getId(this,"R.string.updateFailed")),str, contentIntent);

		manager.notify(notificationRef, notification);
		
		Intent bin = new Intent(UPDATE_PROGRESS);
		bin.putExtra("downloaded", true);
		bin.putExtra("errmsg", str);
		sendBroadcast(bin, getPackageName() + ApkInstallActionReceiver.Broadcast_permission);
	}

	/**
	 * 更新下载成功消息
	 * @param path
	 */
	void updateDownloaded(String path)
	{
		// Swaps the progress notification for a persistent one whose intent and broadcast carry
		// the downloaded file path.
		manager.cancel(notificationRef);
		notification = new Notification(iconRes, appName+ getString(res.getId(this,"R.string.newVersionDownloaded")),System.currentTimeMillis());
		notification.flags=notification.flags|Notification.FLAG_NO_CLEAR;

		Intent notificationIntent = new Intent(this, UpdateActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		notificationIntent.putExtra("downloaded", true);
		notificationIntent.putExtra("filename", path);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(),appName+ getString(res.getId(this,"R.string.newVersionDownloaded")),getString(res.getId(this,"R.string.clickToInstall")), contentIntent);
		manager.notify(notificationRef, notification);
		
		Intent bin = new Intent(UPDATE_PROGRESS);
		bin.putExtra("downloaded", true);
		bin.putExtra("filename", path);
		sendBroadcast(bin, getPackageName() + ApkInstallActionReceiver.Broadcast_permission);
	}
	/**
	 * 服务类启动后的生命方法
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// A restart by the system after the process was killed brings no intent and no url.
		if (intent == null)
		{
			UpdateService.this.unregisterReceiver(stoper);
			UpdateService.this.stopSelf();
			return;
		}

		Bundle b = intent.getExtras();

		updatefile = b.getString("url");
		int idx=updatefile.lastIndexOf('/');
		if(idx!=-1)
		{
			filename=updatefile.substring(idx+1);
		}
		else
		{
			filename = updatefile;
		}
		
		startNotify();

		// Only one download runs per service instance; a repeat start posts the notification again
		// but keeps the current task.
		if (task == null)
		{
			task = new UpdateTask();
			task.execute();
		}
	}
	public static boolean startService(Context context,String updatePackage)
	{
		boolean ret=false;
		// Returns false without doing anything when the service is already running, so the url of
		// a second request is ignored.
		if(SystemFunctionToolkit.isServiceRunning(context, UpdateService.class)==false)
		{
			Intent myIntent=new Intent(context,UpdateService.class);
			myIntent.putExtra("url", updatePackage);
			context.startService(myIntent);
			ret=true;
		}
		
		return ret;
	}
	
	public static void stopService(Context context)
	{
		// UPDATE_STOP reaches StopBroadcast in the running service before the service is stopped.
		Intent inte = new Intent(UPDATE_STOP);
		context.sendBroadcast(inte);
		
		Intent myIntent=new Intent(context,UpdateService.class);
		context.stopService(myIntent);
		clearNotice(context);
	}
	/**
	 * 用以终止任务的广播接收器类。主要用于响应用户取消。
	 */
	public class StopBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				if (task != null)
				{
					// Clearing running first lets the download loop exit at its next check even if
					// cancel does not interrupt the blocking read.
					task.running = false;
					task.cancel(true);
					task = null;
				}
				
				UpdateService.this.unregisterReceiver(stoper);
				UpdateService.this.stopSelf();
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用于在后台下载安装包的任务类
	 */
	private class UpdateTask extends AsyncTask<Integer, Integer, String>
	{
		/**
		 * Read by the download loop and by onPostExecute; false means the user stopped the task,
		 * so no further notices are shown.
		 */
		public boolean running = true;

		@Override
		protected String doInBackground(Integer... params)
		{
			String outputfilename = "";
			try
			{
				URL url = new URL(updatefile);

				Log.v("update_service", "file: " + updatefile);

				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();

				File outputfile = null;

				String state = android.os.Environment.getExternalStorageState();

				// Without mounted external storage there is no output file and the task returns
				// null, which onPostExecute reports as a failed download.
				if (android.os.Environment.MEDIA_MOUNTED.equals(state))
				{
					File f = android.os.Environment.getExternalStorageDirectory();
					File fd = new File(f.getPath() + "/Android/data/" + getPackageName() + "/cache/");
					
					if(!fd.exists()||!fd.isDirectory())
						fd.mkdirs();
					
					outputfile = new File(fd.getPath(), filename);
					outputfilename = outputfile.getPath();
				}

				if (outputfile != null)
				{
					FileOutputStream fileOutput = new FileOutputStream(outputfile, false);

					InputStream inputStream = urlConnection.getInputStream();

					int totalSize = urlConnection.getContentLength();
					int downloadedSize = 0;

					byte[] buffer = new byte[1024*4];
					int bufferLength = 0;

					// Ends at end of stream or when running is cleared; a stopped loop still
					// returns the partial file's path.
					while (running)
					{
						if ((bufferLength = inputStream.read(buffer)) > 0)
						{
							fileOutput.write(buffer, 0, bufferLength);
							downloadedSize += bufferLength;

							if(running)
								updateProgress(downloadedSize, totalSize);
						}
						else
							break;
					}

					fileOutput.close();
					return outputfilename;
				}
				else
				{
					return null;
				}
			}
			catch (MalformedURLException e)
			{
				// Each failure posts the error notification and broadcast, then falls through to
				// return null.
				e.printStackTrace();
				udpateErrMsg(e.getLocalizedMessage());
			}
			catch (ProtocolException e)
			{
				e.printStackTrace();
				udpateErrMsg(e.getLocalizedMessage());
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				udpateErrMsg(getString(res.getId(null,"R.string.cannotFoundFile"))+e.getLocalizedMessage());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				udpateErrMsg("IO Error:"+e.getLocalizedMessage());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				udpateErrMsg("unknown err:"+e.getLocalizedMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A non-null result is the written file path; the downloaded notice is posted only
			// while running is still true, and both branches unregister the stop receiver and stop
			// the service.
			if (result != null)
			{
				if(running)
					updateDownloaded(result);
				
				UpdateService.this.unregisterReceiver(stoper);
				UpdateService.this.stopSelf();
				task = null;
				
				super.onPostExecute(result);
			}
			else
			{
				if(running)
					Toast.makeText(UpdateService.this, getString(res.getId(null,"R.string.cannotDownloadUpdateFile")), Toast.LENGTH_SHORT).show();
				
				UpdateService.this.unregisterReceiver(stoper);
				UpdateService.this.stopSelf();
				
				if(task!=null)task.running=false;
				
				task = null;
				
				try
				{
					Intent myIntent=new Intent(UpdateService.this,UpdateService.class);
					UpdateService.this.stopService(myIntent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
