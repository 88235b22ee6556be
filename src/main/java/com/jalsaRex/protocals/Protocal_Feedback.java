/*
 * Submits a general feedback message as one HTTP GET request and reports the outcome through
 * OnFeedbackListener. sendFeedBack packs its seven strings into an array. doBackGround reads them
 * back by position, builds the query, sends it and parses the reply into a ParamResolveStructor.
 * postResult turns that into a success or failure callback. The listener field is the only state,
 * and postResult does nothing while it is null.
 */
package com.jalsaRex.protocals;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.network.ParamResolveStructor;
import com.lib.toolkit.StringToolkit;

public class Protocal_Feedback
extends Protocal
{
	public interface OnFeedbackListener{
		public void onFeedbackFailed(int err, String desc);
		public void onFeedbackSuccess();
	}
	
	private OnFeedbackListener listener = null;
	public void setOnFeedbackListener(OnFeedbackListener listen){
		listener = listen;
	}
	
	/**
	 * 提交用户反馈
	 * @param user		用户名
	 * @param pwd		用户密码
	 * @param feedback	反馈内容
	 * @param client	客户端描述
	 * @param versionName 版本名称
	 * @param versionNumber 版本号码
	 * @param contact	联系方式
	 */
	public void sendFeedBack(String user, String pwd, String feedback, String client, String versionName, String versionNumber, String contact){
		// Order matters: doBackGround reads index 0 as uid through index 6 as contact.
		String [] params = new String[]{user, pwd, feedback, client, versionName, versionNumber, contact};
		excute(null, params);
	}

	@Override
	protected Object doBackGround(Object param) {
		String [] p = (String [])param;
		
		StringBuffer url = new StringBuffer("http://qd.service.example/webservice/clientfeedback_sec.html?matchrand=a0b92382");
		StringBuffer pstr = new StringBuffer();
		pstr.append(StringToolkit.getHtmlGetParam("uid", p[0]));
		pstr.append(StringToolkit.getHtmlGetParam("pwd", p[1]));
		// Only the free-text fields remark, client and contact are URL-encoded; uid, pwd and the
		// two version values go into the query as given.
		pstr.append(StringToolkit.getHtmlGetParam("remark", StringToolkit.UrlEncode(p[2])));
		pstr.append(StringToolkit.getHtmlGetParam("client", StringToolkit.UrlEncode(p[3])));
		pstr.append(StringToolkit.getHtmlGetParam("versionname", p[4]));
		pstr.append(StringToolkit.getHtmlGetParam("version", p[5]));
		pstr.append(StringToolkit.getHtmlGetParam("contact", StringToolkit.UrlEncode(p[6])));
		
		url.append(pstr);
		url.append("&key=YOUR_API_KEY");
		String text = Network.HttpGet(url.toString());
		// Parsing runs before the empty check, so the parsed structure is returned whatever the
		// reply was; the check only chooses the log text.
		ParamResolveStructor result = ParamResolveStructor.resolveParam(text);
		if (text == null || text.length() == 0)
			Logger.v(this, "send system feedback\nresult: null");
		else Logger.v(this, "send system feedback\nresult: " + text);
		return result;
	}

	@Override
	protected void postResult(Object param, Object result) {
		if (listener != null){
			ParamResolveStructor prs = (ParamResolveStructor)result;
			if (result != null){
				// Part1 of the reply is read as an integer status: 0 calls onFeedbackSuccess, and
				// any other value goes to onFeedbackFailed with part2 as the description. A null
				// result is reported as ERR_NET_ERROR.
				int code = StringToolkit.getIntegerFromString(prs.part1, 10);
				if (code == 0) listener.onFeedbackSuccess();
				else listener.onFeedbackFailed(code, prs.part2);
			}else listener.onFeedbackFailed(ERR_NET_ERROR, "无法连接到服务器，请检查您的网络连接。");
		}
	}
}
