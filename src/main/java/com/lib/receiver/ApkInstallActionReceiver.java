/*
 * Delivers a "ready to install" notice for a downloaded apk inside the app. The static sender
 * packs this app's own PackageInfo, plus an optional message and apk path, into a broadcast, and a
 * registered subclass receives them through readyToInstallApk. Sending and registering both name
 * the same permission string, so only holders of it can send to or hear from these receivers. A
 * subclass instance must call regist before it hears anything and unregist when it is done.
 */
package com.lib.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * apk安装包准备好后的 广播接收器
 * 
 */
public abstract class ApkInstallActionReceiver extends BroadcastReceiver
{
	private Context context = null;

	public final static String Broadcast_content = "sample_app_install_message"; // 广播的内容
	// Appended to the package name: the signature permission (declared in the manifest) that a
	// sender must hold to reach this receiver or UpdateActivity's, so other apps cannot hand them
	// their own apk.
	public final static String Broadcast_permission = ".permission.APK_INSTALL_MESSAGE";

	// 子类需要实现的方法
	/**
	 * 方法：当新的apk包安装准备好后的回调方法
	 * @param pInfo
	 * @param content
	 * @param apkFile
	 */
	public abstract void readyToInstallApk(PackageInfo pInfo,String content,String apkFile);

	/**
	 * Private, so every subclass has to go through the Context constructor; the stored context is
	 * what regist and unregist use.
	 */
	private ApkInstallActionReceiver()
	{
	};

	public ApkInstallActionReceiver(Context context)
	{
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Extra keys must match those written by sendReadyToInstallApkBroadcast; any extra that
		// was not put yields null here, e.g. a null content leaves message absent.
		PackageInfo pack = intent.getParcelableExtra("packinfo");
		String content = intent.getStringExtra("message");
		String apkFile = intent.getStringExtra("apkFile");
		readyToInstallApk(pack,content,apkFile);
	}

	public static void sendReadyToInstallApkBroadcast(Context context,
			String content,String apkFile)
	{
		Intent intent = new Intent(Broadcast_content);
		Application app = null;

		if (context instanceof Application)
		{
			app = (Application) context;
		}
		else
		{
			app = (Application) context.getApplicationContext();
		}
		PackageManager pm = app.getPackageManager();
		try
		{
			// If the package lookup throws, none of the extras are put and the broadcast still
			// goes out, so the receiver gets nulls.
			PackageInfo pack = pm.getPackageInfo(app.getPackageName(), 0);
			intent.putExtra("packinfo", pack);
			if (content != null)
				intent.putExtra("message", content);
			if(apkFile!=null)
				intent.putExtra("apkFile", apkFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		context.sendBroadcast(intent, context.getPackageName() + Broadcast_permission);
	}
	public void unregist()
	{
		try
		{
		// Unregistering a receiver that is not registered throws, for example on a second call or
		// on the call from finalize after an explicit one; the catch absorbs that.
		context.unregisterReceiver(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void regist()
	{
		try
		{
		IntentFilter filter = new IntentFilter(Broadcast_content);
		context.registerReceiver(this, filter, context.getPackageName() + Broadcast_permission, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void finalize() throws Throwable
	{
		unregist();
		super.finalize();
	}
}
