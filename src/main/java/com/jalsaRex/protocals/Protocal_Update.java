/*
 * Checks whether a newer app build exists. doBackGround reads the installed package's versionCode,
 * fetches and parses the update XML into an FytUpdateBean, and packs the outcome into a four-slot
 * Object array. postResult unpacks that array and calls the listener set beforehand. checkUpdate
 * hands the showNoticeWhenNoUpdate flag to the base class as the task parameter, and postResult
 * reads it back to echo it in either callback. Failures use codes 0 to 2 and success uses -1.
 */
package com.jalsaRex.protocals;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.SystemFunctionToolkit;
import com.jalsaRex.Data.FytUpdateBean;

/** 
 * 版本更新检测协议 
 * @see Protocal_Update.OnUpdateCheckListener 检测结果回调
 * @see checkUpdate 提交检测请求
 * */
public class Protocal_Update extends Protocal {
	/** 获取本地安装包信息失败 */
	private static final int ERR_PACKAGE_INFO = 0;
	/** 获取更新信息失败 */
	private static final int ERR_UPDATE_INFO = 1;
	/** 有新版本，但没有可用的下载地址 */
	private static final int ERR_NO_DOWNLOAD_URL = 2;
	
	private static final String UPDATE_URL = "http://fyt.service.example:8081/fyt/webservice/fytupdate.php?client=5";
	
	/**
	 * Read once per result in postResult; if none is set, the result is dropped without any
	 * callback.
	 */
	private OnUpdateCheckListener listener = null;
	
	public interface OnUpdateCheckListener {
		/**
		 * 检测完成
		 * @param bNewVersionExists 是否有新版本
		 * @param showNoticeWhenNoUpdate 原样传回checkUpdate的参数
		 * @param desc 更新说明
		 * @param url 安装包下载地址
		 */
		void OnCheckResult(boolean bNewVersionExists, boolean showNoticeWhenNoUpdate, String desc, String url);
		
		/**
		 * 检测失败
		 * @param erroCode 0 本地安装包信息，1 更新信息，2 无法下载更新文件
		 */
		void OnCheckFailed(boolean showNoticeWhenNoUpdate, int erroCode, String desc);
	}
	
	public void setOnUpdateCheckListener(OnUpdateCheckListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 检测更新
	 * @param showNoticeWhenNoUpdate 仅在回调中原样传回
	 */
	public void checkUpdate(Context context, boolean showNoticeWhenNoUpdate) {
		// Boxed as a Boolean because postResult casts param straight back to Boolean.
		super.excute(context, Boolean.valueOf(showNoticeWhenNoUpdate));
	}

	/**
	 * 返回 {Integer 错误代码(-1 为成功), String 说明, Boolean 是否有新版本, String 下载地址}
	 */
	@Override
	protected Object doBackGround(Object param) {
		// The slots are error code, text, newer flag and download URL; the defaults mean
		// "succeeded, no update".
		Object[] result = {Integer.valueOf(-1), null, Boolean.FALSE, null};
		
		PackageInfo pi = SystemFunctionToolkit.getPacakgeInfo(context);
		if(pi == null){
			result[0] = Integer.valueOf(ERR_PACKAGE_INFO);
			result[1] = "无法读取本地安装包信息";
			return result;
		}
		
		String text = StringToolkit.trimBomFromUTF8(Network.HttpGet(UPDATE_URL, 15000));
		Logger.v(this, "check update: " + UPDATE_URL + "\n" + text);
		
		FytUpdateBean bean = null;
		if(text != null && text.length() != 0)
			bean = FytUpdateBean.createFromXml(text);
		
		if(bean == null){
			result[0] = Integer.valueOf(ERR_UPDATE_INFO);
			// A null body means the request itself failed; a body that is present but does not
			// parse, including a blank one, is reported as unparsable.
			result[1] = text == null ? "网络错误" : "更新信息无法解析";
			return result;
		}
		
		boolean newer = false;
		try{
			// The build is compared as an integer with versionCode, so " 37 " against 36 gives
			// newer; a missing or non-numeric build falls into the catch and is treated as no
			// update, not as an error.
			newer = Integer.parseInt(bean.build.trim()) > pi.versionCode;
		}catch(Exception e){
			newer = false;
		}
		
		// Only a newer build needs a URL; without one the check fails with code 2 rather than
		// reporting an update that cannot be downloaded.
		if(newer && (bean.updateurl == null || bean.updateurl.trim().length() == 0)){
			result[0] = Integer.valueOf(ERR_NO_DOWNLOAD_URL);
			result[1] = "没有可用的下载地址";
			return result;
		}
		
		result[1] = bean.description;
		result[2] = Boolean.valueOf(newer);
		// With no update the URL is passed on untrimmed and may be null.
		result[3] = newer ? bean.updateurl.trim() : bean.updateurl;
		return result;
	}

	@Override
	protected void postResult(Object param, Object result) {
		OnUpdateCheckListener l = listener;
		if(l == null)
			return;
		
		boolean show = ((Boolean) param).booleanValue();
		Object[] r = (Object[]) result;
		// A null result is reported as an update-info failure.
		if(r == null){
			l.OnCheckFailed(show, ERR_UPDATE_INFO, "未知错误");
			return;
		}
		
		int code = ((Integer) r[0]).intValue();
		if(code == -1)
			l.OnCheckResult(((Boolean) r[2]).booleanValue(), show, (String) r[1], (String) r[3]);
		else
			l.OnCheckFailed(show, code, (String) r[1]);
	}
}
