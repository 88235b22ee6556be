/*
 * Logs a user in with one GET request and maps the numeric code in the reply to an owner login, a
 * non-owner login or a failure. Login fills a string array by position. doBackGround builds the
 * query from it and turns the reply into a NetResult. postResult routes that result to
 * OnLoginResultListener and does nothing while no listener is set.
 */
package com.jalsaRex.protocals;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.NetResult;

import java.net.URLEncoder;

public class Protocal_Login
extends Protocal
{
	/**
	 * err_neterr is reported when no NetResult was produced. err_mustUpdate is never tested here
	 * and reaches onLogFailed through the default branch like any other server code.
	 */
	public static final short err_neterr = -1;
	public static final short err_mustUpdate = 3043;
	
	@Override
	protected Object doBackGround(Object param) {
		String [] data = (String [])param;
		StringBuffer sb = new StringBuffer();
		sb.append("http://qd.service.example/webservice/muserlogin_sec.html");
		sb.append("?");
		// This value sits directly after the ?, and every later parameter is appended with a
		// leading &.
		sb.append(StringToolkit.getRandomHtmlParam());
		try{
			sb.append("&uid=" + data[2]);
			sb.append("&pwd=" + data[3]);
			// City is optional; when it contains 市, everything from the first occurrence is
			// dropped before encoding, so "X市" is sent as "X".
			if (data[0] != null && data[0].length() != 0){
				// 去除 “市” 字
				int index = data[0].indexOf("市");
				if (index == -1)
					sb.append("&city=" + URLEncoder.encode(data[0]));
				else sb.append("&city=" + URLEncoder.encode(data[0].substring(0, index)));

			}
			if(data[1] != null && data[1].length() != 0){
				sb.append("&version=" + data[1]);
			}
			sb.append("&versionname=android");
			sb.append("&key=YOUR_API_KEY");
		}catch (Exception e){
			e.printStackTrace();
		}
		// The request uses the 15000 argument of HttpGet, and a UTF-8 byte-order mark is trimmed
		// before NetResult parses the text.
		String text = Network.HttpGet(Network.convertToHttpUrlString(sb.toString()), 15000);
		
		text = StringToolkit.trimBomFromUTF8(text);
		NetResult code = NetResult.createInstance(text);
		Logger.v(Protocal_Login.class, "login: \n" + data[2]);
		Logger.v(Protocal_Login.class, "login result: \n" + text);
		return code;
	}

	@Override
	protected void postResult(Object param, Object result) {
		NetResult code = (NetResult)result;
		if(listener != null){
			if(code == null){
				listener.onLogFailed(err_neterr, "请检查网络连接！");
			}else{
				switch (code.code){
				// Codes 0 and 3042 both count as a login, and the boolean tells the listener which
				// one it was (true for 0). Every other code, 3043 included, is a failure carrying
				// the server's description.
				case 0:
					listener.onLogSuccecc(true, code);
					break;
				case 3042:
					listener.onLogSuccecc(false, code);
					break;
				default:
					listener.onLogFailed(code.code, code.desc);
					break;
				}
			}
		}
	}
	
	public interface OnLoginResultListener{
		/** 登录失败	 
		 * @param code 错误代码 @see err_neterr, err_mustUpdate
		 * @param desc 描述
		 * */
		public void onLogFailed(int code, String desc);
		/** 登录成功 */
		public void onLogSuccecc(boolean isOwner, NetResult result);
	}
	private OnLoginResultListener listener = null;
	
	public void setResultListener(OnLoginResultListener listener){
		this.listener = listener;
	}
	
	public void Login(String cityName, String version,
			String userName, String password, String IMEI){
		// doBackGround reads slots 0 to 3: city, version, user name and password.
		String [] data = new String[6];
		data[0] = cityName;
		data[1] = version;
		data[2] = userName;
		data[3] = password;
		data[4] = IMEI;
		excute(context, data);
	}
}
