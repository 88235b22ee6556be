/*
 * Sends a feedback message about one CommunityData.HaData entry to a city-specific host and
 * reports the outcome with that entry's code. sendFeedback packs the entry, location names,
 * credentials, text and contact into an Object array. doBackGround unpacks it by index, builds and
 * sends the GET request and parses the reply. postResult reads the entry again from the same array
 * so each callback can name it. The city code chooses both the host and whether extra location
 * fields are sent.
 */
package com.jalsaRex.protocals;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.network.ParamResolveStructor;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.CommunityData;

public class Protocal_FeedbackCommunity
extends Protocal
{
	public interface OnFeedbackCommListener{
		/** 提交成功
		 * @param commCode 提交反馈的小区编号
		 * @param commName 提交反馈的小区名称
		 */
		public void onCommitSuccess(String commCode, String commName);
		/** 提交失败
		 * @param commCode 提交反馈的小区编号
		 * @param err 错误代码
		 * @param desc 错误原因描述
		 */
		public void onCommitFalied(String commCode, int err, String desc);
	}
	private OnFeedbackCommListener listener = null;
	public void setOnFeedbakcListener(OnFeedbackCommListener listen){
		listener = listen;
	}
	
	public void sendFeedback(CommunityData.HaData comm, String cityCode, String cityName, String province, 
			String user, String pwd, String feedback, String contact){
		
		// Positions 0 to 7 are read back by both doBackGround and postResult; comm may be null.
		Object [] param = new Object[]{
			comm, cityCode, cityName, province, user, pwd, feedback, contact
		};
		excute(null, param);
	}
	
	@Override
	protected Object doBackGround(Object param) {
		Object [] p = (Object[])param;
		CommunityData.HaData ha = (CommunityData.HaData)p[0];
		String cityCode = (String)p[1];
		String cityName = (String)p[2];
		String province = (String)p[3];
		String user = (String)p[4];
		String pwd = (String)p[5];
		String feedback = (String)p[6];
		String contact = (String)p[7];
		
		StringBuffer sb = new StringBuffer();
		StringBuffer params = new StringBuffer();
		sb.append("http://");
		if (cityCode == null || cityCode.length() == 0)
			sb.append("qd");
		else sb.append(cityCode);
		sb.append(".service.example/webservice/hafeedback_sec.html?matchrand=a0b92382");
		
		params.append(StringToolkit.getHtmlGetParam("uid", user));
		params.append(StringToolkit.getHtmlGetParam("pwd", pwd));
		// The entry's code and URL-encoded name are sent only when an entry is given.
		if (ha != null){
			params.append(StringToolkit.getHtmlGetParam("ha_code", ha.id));
			params.append(StringToolkit.getHtmlGetParam("ha_name", StringToolkit.UrlEncode(ha.name)));
		}
		params.append(StringToolkit.getHtmlGetParam("remark", StringToolkit.UrlEncode(feedback)));
		// The same missing-code test that chose the fallback host also adds op_flag=1 and the
		// textual location. That is the province and city names, plus district and street when an
		// entry is given.
		if (cityCode == null || cityCode.length() == 0){
			params.append("&op_flag=1");
			params.append(StringToolkit.getHtmlGetParam("re_province", StringToolkit.UrlEncode(province)));
			params.append(StringToolkit.getHtmlGetParam("re_city", StringToolkit.UrlEncode(cityName)));
			if (ha != null){
				params.append(StringToolkit.getHtmlGetParam("re_district", StringToolkit.UrlEncode(ha.districtname)));
				params.append(StringToolkit.getHtmlGetParam("re_street", StringToolkit.UrlEncode(ha.streetname)));
			}
		}
		params.append(StringToolkit.getHtmlGetParam("contact", StringToolkit.UrlEncode(contact)));
		
		sb.append(params);
		sb.append("&key=YOUR_API_KEY");
		String text = Network.HttpGet(sb.toString());
		if (text != null) Logger.v(this, "send community feedback \nresult: " + text);
		else Logger.v(this, "send community feedback\nresult: null");
		// Null and empty replies both return null, so postResult reports them alike as a
		// connection failure.
		if (text == null || text.length() == 0) return null;
		else return ParamResolveStructor.resolveParam(text);
	}

	@Override
	protected void postResult(Object param, Object result) {
		if (listener != null){
			Object [] p = (Object [])param;
			CommunityData.HaData ha = (CommunityData.HaData)p[0];
			// resolve result
			if (result != null){
				ParamResolveStructor prs = (ParamResolveStructor)result;
				// Success is the literal string "0"; any other value is parsed as an integer error
				// code. With no entry, success reports two empty strings but failure reports a
				// null code.
				if (prs.part1.equals("0")){
					if (ha != null) listener.onCommitSuccess(ha.id, ha.name);
					else listener.onCommitSuccess("", "");
				}else{
					int code = StringToolkit.getIntegerFromString(prs.part1, 10);
					if (ha != null) listener.onCommitFalied(ha.id, code, prs.part2);
					else listener.onCommitFalied(null, code, prs.part2);
				}
			}else listener.onCommitFalied(ha != null ? ha.id : null, ERR_NET_ERROR, "无法连接到服务器或无法解析该小区所在城市信息，请检查您的网络连接。");
		}
	}
}
