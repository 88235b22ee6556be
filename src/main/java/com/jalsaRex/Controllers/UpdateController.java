/*
 * Checks for app updates and installs them. checkUpdate runs at most once per day unless told
 * otherwise: it stores the check time in the updateInfo preferences, then runs Protocal_Update,
 * whose callbacks report code_update_getinfo_success or code_update_getinfo_failed. startDownload
 * hands the URL to UpdateService, and downloadFinished opens the downloaded package in the
 * installer. bUpdating blocks overlapping checks. cancelOperation stops the protocol and
 * broadcasts UPDATE_STOP; release does the same and also stops the service.
 */
package com.jalsaRex.Controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.Controller;
import com.lib.service.UpdateService;
import com.jalsaRex.protocals.Protocal_Update;

public class UpdateController extends Controller 
{
	//更新信息
	private boolean bUpdating = false;
	private Protocal_Update protocal = null;
	/**
	 * When startDownload is called with no argument, it reuses this value.
	 */
	private String downloadUrl = "";
	/**
	 * Counts only the checks that got past the bUpdating and interval gates.
	 */
	private short checkCount = 0;
	
	public UpdateController(Context act ) 
	{
		super(act);
	}

	@Override
	public synchronized void cancelOperation() 
	{
		if( this.protocal != null )
		{
			protocal.setOnUpdateCheckListener(null);
			protocal.cancel();
			protocal = null;
		}
		
		//停止断点续传
		Intent inte = new Intent(UpdateService.UPDATE_STOP);
		// Asks UpdateService to stop a resumable download.
		this.app.sendBroadcast(inte);
		
		bUpdating = false;
		this.currentAct = null;
	}
	
	/**
	 * 下载完毕，开始安装
	 * @param curr
	 * @param fileFullName
	 */
	public synchronized void downloadFinished(Context curr, String fileFullName )
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type makes the system installer handle the
		// downloaded file.
		intent.setDataAndType(Uri.parse("file://" + fileFullName), 
				"application/vnd.android.package-archive");
		curr.startActivity(intent);	
	}
	
	public void setDownloadUrl( String url )
	{
		this.downloadUrl = url;
	}

	/**
	 * 检测版本更新
	 * @param ignoreDate 是否忽略距上次检测的时间间隔
	 * @param showNoticeWhenNoUpdate 没有更新的时候是否显示对话框
	 */
	public synchronized void checkUpdate(final boolean ignoreDate, final boolean showNoticeWhenNoUpdate)
	{
		if( this.bUpdating )
			return;
		SharedPreferences sp = this.app.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
		// Defaults to 0 on first run, so the first check always passes the interval test.
		long time = sp.getLong("lastTime", 0);
		long timeNow = System.currentTimeMillis();
		// 86,400,000 ms is 24 hours. For example, if the last check was at T, a call at T plus 23
		// hours returns early unless ignoreDate is true.
		long interval = 1000 * 60 * 60 * 24;
		
		if( !ignoreDate && ( timeNow - time ) < interval )
			return;
		
		//存储已经检测更新的时间
		SharedPreferences.Editor editor = sp.edit();
		// The time is saved before the request goes out, so a check that fails still starts a new
		// 24-hour wait.
		editor.remove("lastTime");
		editor.putLong("lastTime", timeNow);
		editor.commit();

		++checkCount;
		
		// The old protocol's listener is detached before it is cancelled, so a late callback from
		// it cannot report a result.
		if( this.protocal != null )
		{
			protocal.setOnUpdateCheckListener(null);
			protocal.cancel();
			protocal = null;
		}
		
		this.bUpdating = true;		
		this.protocal = new Protocal_Update();
		this.protocal.setOnUpdateCheckListener(
				new Protocal_Update.OnUpdateCheckListener()
				{
					@Override
					public void OnCheckResult(boolean bNewVersionExists, boolean showNoticeWhenNoUpdate,
											  String desc, String url) 
					{
						ExcuteResult er = new ExcuteResult(OperationCodes.UpdateController.code_update_getinfo_success);
						er.putValue("hasNew", bNewVersionExists);
						er.putValue("desc", desc);
						er.putValue("url", url);
						// showNotice is passed back so the listener can decide whether to show a
						// "no update" notice.
						er.putValue("showNotice", showNoticeWhenNoUpdate);
						UpdateController.this.excuteFinished(er);
						
						UpdateController.this.bUpdating = false;
					}

					@Override
					public void OnCheckFailed(boolean showNoticeWhenNoUpdate,
											  int erroCode, String desc) 
					{
						ExcuteResult er = new ExcuteResult(OperationCodes.UpdateController.code_update_getinfo_failed);
						er.putValue("code", erroCode);
						er.putValue("desc", desc);
						er.putValue("showNotice", showNoticeWhenNoUpdate);
						UpdateController.this.excuteFinished(er);
						// On failure release also runs: it cancels the check, nulls protocal,
						// stops UpdateService and clears its notice.
						UpdateController.this.release();
						
						UpdateController.this.bUpdating = false;
					}
				});
		this.protocal.checkUpdate( this.app, showNoticeWhenNoUpdate);
	}
	
	/**
	 * 开始下载最新的安装包
	 * @param urlStr 下载地址
	 */
	public void startDownload( String ... urlStr)
	{
		// Only the first argument is used. No argument, or an empty array, keeps the stored URL.
		if( urlStr != null && urlStr.length != 0)
			this.downloadUrl = urlStr[0];
		
		// Only null cancels; any other stored value is passed to the service.
		if( downloadUrl == null )
		{
			this.cancelOperation();
			return;
		}
		Intent intent_ = new Intent(this.app, UpdateService.class);
        intent_.putExtra("url", this.downloadUrl);
        this.app.startService(intent_);
	}
	
	@Override
	public void release() 
	{
		cancelOperation();
		Intent myIntent = new Intent( this.app, UpdateService.class );
		this.app.stopService(myIntent);
		UpdateService.clearNotice( this.app );
	}
	
	/**
	 * 是否正在更新
	 * @return
	 */
	public boolean isUpdatting()
	{
		return bUpdating;
	}
	
	/**
	 * 获取检查更新次数
	 * @return
	 */
	public short getCheckedCount()
	{
		return checkCount;
	}
}
