/*
 * Binds a phone number to a user account with one GET request. bind packs the city code, user
 * name, password and phone into an array for excute. doBackGround builds the URL with the city
 * code as host prefix, fetches it and wraps the BOM-stripped reply in a NetResult. postResult
 * reports code 0 as success and any other code, or a null NetResult, as failure.
 */
package com.jalsaRex.protocals;

import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.NetResult;

/** 
 * 绑定手机号协议 
 * @see Protocal_Bind.OnBindResultListener 绑定手机结果回调
 * @see bind 提交绑定手机请求
 * */
public class Protocal_Bind extends Protocal
{
	private OnBindResultListener listener = null;
	
	public interface OnBindResultListener
	{
		void bindFailed(int code, String desc);
		void bindSuccecc();
	}
	
	public void setBindReusltListener(OnBindResultListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected Object doBackGround(Object param)
	{
		String[] data = (String[]) param;
		StringBuffer sb = new StringBuffer();
		
		sb.append("http://" + data[0]);
		sb.append(".estate-service.example/webservice/bindaccount_sec.html");
		sb.append("?");
		sb.append(StringToolkit.getRandomHtmlParam());
		
		String tmp = StringToolkit.getHtmlGetParam("uid", data[1]);//用户名
		// The uid parameter is added only when getHtmlGetParam returns non-empty text. pwd and
		// phone are appended whatever they return.
		if(tmp.length() != 0)
			sb.append(tmp);
		
		sb.append(StringToolkit.getHtmlGetParam("pwd", data[2]));//密码
		sb.append(StringToolkit.getHtmlGetParam("phone", data[3]));//手机号
		sb.append("&key=YOUR_API_KEY");
		
		return NetResult.createInstance(
				StringToolkit.trimBomFromUTF8(Network.HttpGet(Network.convertToHttpUrlString(sb.toString()))));
	}

	@Override
	protected void postResult(Object param, Object result)
	{
		NetResult code = (NetResult) result;
		
		if(listener != null)
		{
			// A missing NetResult is reported with code -1 and the text "net error!".
			if(code == null)
				listener.bindFailed(-1, "net error!");
			else if(code.code == 0)
				listener.bindSuccecc();
			else
				listener.bindFailed(code.code, code.desc);
		}
	}
	
	/**
	 * 绑定手机号
	 * @param cityCode 城市代码
	 * @param userName 用户名
	 * @param password 密码
	 * @param phoneNumber 要绑定的手机号
	 * */
	public void bind(String cityCode, String userName, String password, String phoneNumber)
	{
		// doBackGround reads the array by position: index 0 is the host prefix, then uid, pwd and
		// phone.
		String[] data = {cityCode, userName, password, phoneNumber};
		super.excute(context, data);
	}

}
