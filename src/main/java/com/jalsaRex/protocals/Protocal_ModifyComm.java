/*
 * Updates one area record on the server (city, area code and name, street, remark) and reports the
 * outcome with the submitted values echoed back. modifyComm packs its arguments into a string
 * array. doBackGround builds a GET query from the non-null entries, parses the reply with
 * NetResult, and wraps the code, message and original array in an ExcuteResultData. postResult
 * takes the values from that object's results, not from its own param, to call
 * OnModifyResultListener.
 */
package com.jalsaRex.protocals;

import com.lib.Logger;
import com.lib.framework_controller.protocal.ExcuteResultData;
import com.lib.framework_controller.protocal.Protocal;
import com.jalsaRex.Data.NetResult;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;

import java.net.URLEncoder;

public class Protocal_ModifyComm
extends Protocal
{
	/**
	 * doBackGround never tests these codes; any nonzero server code reaches onModifyFailed
	 * unchanged, so callers compare against them there.
	 */
	public static final short ERR_FAILED = 4000;
	public static final short ERR_ACCOUNT = 3041;
	public static final short ERR_NOT_EXIST = 3042;
	public static final short ERR_LONGIN = 3044;

	public interface OnModifyResultListener{
		/** 修改小区信息成功 */
		public void onModifySuccess(String cityName, String haCode, String haName, String street, String remark);
		/**
		 * 修改小区信息失败
		 * @param cityName 城市名称
		 * @param haCode 小区编码
		 * @param err_code 错误代码
		 * @param desc 错误描述
		 */
		public void onModifyFailed(String cityName, String haCode, int err_code, String desc);
	}
	private OnModifyResultListener listener = null;
	
	public void setOnModifyListener(OnModifyResultListener listen){
		listener = listen;
	}
	
	/**
	 * 修改小区信息
	 * @param cityCode 城市拼音,如：qd；为null时使用qd
	 * @param userName	用户名
	 * @param password	密码
	 * @param cityName	城市名称
	 * @param haCode	小区编号
	 * @param haName	小区名称
	 * @param street	街道名称
	 * @param remark	备注
	 */
	public void modifyComm(String cityCode, String userName, String password, String cityName, String haCode, String haName, String street, String remark){
		// Index order is fixed: doBackGround reads 0 to 7, and postResult echoes 3 to 7 to the
		// listener.
		String [] text = new String[]{
			cityCode, userName, password, cityName, haCode, haName, street, remark
		};
		excute(null, text);
	}

	@Override
	protected Object doBackGround(Object data) {
		String [] param = (String [])data;
		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		// Only null falls back to qd here; any other value, as given, becomes the subdomain.
		if (param[0] != null) sb.append(param[0]);
		else sb.append("qd");
		sb.append(".service.example/webservice/updateha_sec.html");
		sb.append("?");
		// Each field is optional and skipped when null. User, city, area name, street and remark
		// are URL-encoded; password and area code are not.
		if (param[1] != null) sb.append(StringToolkit.getHtmlGetParam("uid", URLEncoder.encode(param[1])));			// 用户名
		if (param[2] != null) sb.append(StringToolkit.getHtmlGetParam("pwd", param[2]));							// 用户密码
		if (param[3] != null) sb.append(StringToolkit.getHtmlGetParam("cityname", URLEncoder.encode(param[3])));		// 城市名称
		
		if (param[4] != null) sb.append(StringToolkit.getHtmlGetParam("ha", param[4]));							// 小区编号
		if (param[5] != null) sb.append(StringToolkit.getHtmlGetParam("haname", URLEncoder.encode(param[5])));		// 小区名字
		if (param[6] != null) sb.append(StringToolkit.getHtmlGetParam("street", URLEncoder.encode(param[6])));		// 街道名字
		if (param[7] != null) sb.append(StringToolkit.getHtmlGetParam("remark", URLEncoder.encode(param[7])));			// 备注
		sb.append("&matchrand=a0b92382");
		sb.append("&key=YOUR_API_KEY");			// 调用key的字符串
		int index = sb.indexOf("&");
		if (index == 0) sb.delete(0, 1);
		Logger.v(this, "begin modify: " + param[4]);
		String text = Network.HttpGet(sb.toString());
		if (text != null) Logger.v(this, "result: " + text);
		else Logger.v(this, "result: null");
		// 解析返回的结果
		NetResult nr = NetResult.createInstance(text);
		ExcuteResultData result = new ExcuteResultData();
		// Carries the submitted values so postResult can hand them back to the listener.
		result.results = param;
		// A null NetResult becomes ERR_NET_ERROR with a fixed message, code 0 becomes SUCCESS, and
		// any other code keeps its number and description. errMsg is not assigned on success.
		if (nr == null){
			result.errCode = ERR_NET_ERROR;
			result.errMsg = "网络错误！";
			result.success = false;
		}else{
			if (nr.code == 0){	// 成功
				result.errCode = SUCCESS;
				result.success = true;
			}else{				// 错误
				result.errCode = nr.code;
				result.errMsg = nr.desc;
				result.success = false;
			}
		}
		return result;
	}

	@Override
	protected void postResult(Object param, Object result) {
		ExcuteResultData exec = (ExcuteResultData)result;
		String [] values = (String [])exec.results;
		if (listener != null){
			if (exec.success){
				// On success the listener gets values 3 to 7: city name, area code, area name,
				// street and remark. On failure it gets city name and area code with the error.
				listener.onModifySuccess(values[3], values[4], values[5], values[6], values[7]);
			}else listener.onModifyFailed(values[3], values[4], exec.errCode, exec.errMsg);
		}
	}
}
