/*
 * Registers a user by sending a RegistCondition's fields as a GET query and reports the parsed
 * NetResult to a listener. regist stores the listener and replaces an empty city code with "qd".
 * It then hands the code and the condition to the base class's excute as a two-element array.
 * doBackGround and postResult unpack that array by position, so the order {cityCode, rc} must be
 * kept on both sides.
 */
package com.jalsaRex.protocals;

import android.content.Context;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.NetResult;
import com.jalsaRex.conditions.RegistCondition;

/** 
 * 用户注册协议 
 * @see Protocal_Regist.OnRegestResultListener 注册结果回调
 * @see regist 提交注册请求
 * */
public class Protocal_Regist extends Protocal {
	private OnRegestResultListener listener = null;
	
	public interface OnRegestResultListener {
		/** 注册成功 */
		void onRegistSuccess(RegistCondition rc);
		/**
		 * 注册失败
		 * @param errCode 服务器返回的错误代码，网络错误时为-1
		 * @param erromsg 错误描述
		 */
		void onRegistFailed(int errCode, String erromsg);
	}
	
	/**
	 * 提交注册
	 * @param context
	 * @param rc 注册信息
	 * @param cityCode 城市代码，为空时用"qd"
	 * @param listener 结果回调
	 */
	public void regist(Context context, RegistCondition rc, String cityCode, OnRegestResultListener listener) {
		this.listener = listener;
		if(cityCode == null || cityCode.length() == 0)
			cityCode = "qd";
		Object[] p = {cityCode, rc};
		super.excute(context, p);
	}

	@Override
	protected Object doBackGround(Object param) {
		Object[] p = (Object[]) param;
		String cityCode = (String) p[0];
		RegistCondition rc = (RegistCondition) p[1];
		
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		sb.append(cityCode);
		sb.append(".estate-service.example/webservice/regist_sec.html");
		// rc.toString() supplies the query. A leading '?' is kept as it is, and one is added when
		// missing.
		String query = rc.toString();
		if(!query.startsWith("?"))
			sb.append("?");
		sb.append(query);
		// An '&' is added only when the query has more than its '?'. Example: a query "a=1"
		// becomes "?a=1&" before the random parameter, while an empty query leaves only "?".
		if(query.length() > 1)
			sb.append("&");
		sb.append(StringToolkit.getRandomHtmlParam());
		sb.append("&key=YOUR_API_KEY");
		
		String text = StringToolkit.trimBomFromUTF8(
				Network.HttpGet(Network.convertToHttpUrlString(sb.toString()), 15000));
		Logger.v(this, "regist: " + sb + "\n" + text);
		
		return NetResult.createInstance(text);
	}

	@Override
	protected void postResult(Object param, Object result) {
		OnRegestResultListener l = listener;
		if(l == null)
			return;
		
		NetResult code = (NetResult) result;
		// A null result becomes error -1, matching the listener's documented network-error code.
		if(code == null)
			l.onRegistFailed(-1, "网络错误，注册失败，请检查网络连接后重试。");
		else if(code.code == 0)
			l.onRegistSuccess((RegistCondition) ((Object[]) param)[1]);
		else
			l.onRegistFailed(code.code, code.desc);
	}

}
