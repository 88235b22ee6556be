/*
 * Submits a new community record as one GET request and turns the server's reply into a success or
 * failure callback. addCommunity builds the URL from Param_AddCommunity and hands excute a
 * two-element array holding the final URL and the community name. doBackGround expects that array,
 * fetches the URL and resolves the reply into a code, a message and the name. postResult reports
 * code 0 as success and every other code as failure. The listener is the only state kept between
 * calls.
 */
package com.jalsaRex.protocals;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.network.ParamResolveStructor;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.Param_AddCommunity;

import java.net.URLEncoder;

/** 
 * 添加小区的协议 
 * @see Protocal_AddCommunity.OnCommunityAddResultListener 添加小区结果回调
 * @see addCommunity 提交添加小区请求
 * */
public class Protocal_AddCommunity extends Protocal
{
	/**
	 * Null until setOnCommunityAddResultListener is called; while it is null, postResult drops
	 * every result without notice.
	 */
	private OnCommunityAddResultListener listener = null;
	
	/**
	 * 添加小区回调接口
	 * */
	public interface OnCommunityAddResultListener
	{
		/**
		 * 当小区添加失败时回调
		 * 
		 * @param code 错误码
		 * @param message 错误信息
		 * @param commName 本次添加的小区名称
		 * */
		void onCommunityAddFailed(int code, String message, String commName);
		
		/**
		 * 当小区添加成功时回调
		 * 
		 * @param message 成功描述信息
		 * @param commName 本次添加的小区名称
		 * */
		void onCommunityAddSuccess(String message, String commName);
	}
	
	/**
	 * 添加小区结果监听
	 * @param listener 监听器
	 * */
	public void setOnCommunityAddResultListener(OnCommunityAddResultListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 提交添加小区请求
	 * 
	 * @param param 添加小区信息
	 * */
	public void addCommunity(Param_AddCommunity param)
	{
		StringBuffer sb = new StringBuffer();
		// Declared outside the try so the log line after it can cut the password fragment out of
		// the URL text it prints.
		String pwdParam = "";
		
		try
		{
			sb.append("http://");
			if(param.isUnrecordedCity)
				sb.append("qd");
			else
				sb.append(param.city);
			sb.append(".estate-service.example/webservice/insertha_sec.html");
			sb.append("?");
			
			sb.append(StringToolkit.getRandomHtmlParam());//随机字符串
			
			sb.append(StringToolkit.getHtmlGetParam("uid", param.uid));//用户名
			pwdParam = StringToolkit.getHtmlGetParam("pwd", param.password);
			sb.append(pwdParam);//密码
			
			if(param.type != null)//小区类型
				sb.append(StringToolkit.getHtmlGetParam("haclcode", param.type));
			
			// Both coordinates travel as one value in the form (longitude,latitude), e.g.
			// longitude 120.3 and latitude 36.1 give "(120.3,36.1)". Unlike the text fields below,
			// this value is not URL-encoded here.
			sb.append(StringToolkit.getHtmlGetParam("gps", "(" + param.longitude + "," + param.latitude + ")"));//gps经纬度
			
			// Free-text fields are URL-encoded as UTF-8 before getHtmlGetParam wraps them, so
			// Chinese text and spaces can travel in the query string.
			if(param.commName != null)//小区名称
			{
				sb.append(StringToolkit.getHtmlGetParam("haname", 
						URLEncoder.encode(param.commName, "UTF-8")));
			}
			
			if(param.address != null)//小区地址
			{
				sb.append(StringToolkit.getHtmlGetParam("street",
						URLEncoder.encode(param.address, "UTF-8")));
			}
			
			//如果是未录入地区
			if(param.isUnrecordedCity)
				sb.append("&op_flag=1");
			
			//如果是已录入的地区
			if(param.districtCode != null)
				sb.append("&dist_code=" + param.districtCode);
			
			//省
			if(param.province != null)
			{
				sb.append(StringToolkit.getHtmlGetParam("re_province",
						URLEncoder.encode(param.province, "UTF-8")));
			}
			
			//市
			if(param.cityName != null && param.isUnrecordedCity)
			{
				// Only the text before the first "市" is sent, so "ABC市" becomes "ABC" and a name
				// without that character is sent whole. This branch runs only for unrecorded
				// cities.
				int index = param.cityName.indexOf("市");
				if(index == -1)
				{
					sb.append(StringToolkit.getHtmlGetParam("re_city",
							URLEncoder.encode(param.cityName, "UTF-8")));
				}
				else
				{
					sb.append(StringToolkit.getHtmlGetParam("re_city",
							URLEncoder.encode(param.cityName.substring(0, index), "UTF-8")));
				}
			}
			
			//区县
			if(param.districtName != null)
				sb.append(StringToolkit.getHtmlGetParam("re_district",
						URLEncoder.encode(param.districtName, "UTF-8")));
			
			//街道
			if(param.street != null)
				sb.append(StringToolkit.getHtmlGetParam("re_street",
						URLEncoder.encode(param.street, "UTF-8")));
			
			//描述
			if(param.description != null && param.description.length() != 0)
				sb.append(StringToolkit.getHtmlGetParam("remark",
						URLEncoder.encode(param.description, "UTF-8")));
			
			//楼号-门牌号
			if(param.builddingNo != null)
				sb.append(StringToolkit.getHtmlGetParam("re_street_no",
						URLEncoder.encode(param.builddingNo, "UTF-8")));
			
			//小区类型
			if(param.type != null)
				sb.append(StringToolkit.getHtmlGetParam("haclcode",
						URLEncoder.encode(param.type, "UTF-8")));
		}
		catch (Exception e)
		{
			// A failure while building is only printed. The request still goes out with whatever
			// part of the URL was built before the exception.
			e.printStackTrace();
		}
		
		//校验码参数
		sb.append("&key=YOUR_API_KEY");
		
		//日志中不输出密码
		Logger.v(this, "add comminuty: \n" + sb.toString().replace(pwdParam, ""));
		
		// p[1] stays null when there is no community name, and that null reaches the listener as
		// commName through doBackGround and postResult.
		String[] p = new String[2];
		p[0] = Network.convertToHttpUrlString(sb.toString());
		if(param != null && param.commName != null)
			p[1] = param.commName;
		
		// doBackGround reads index 0 of this array as the URL and index 1 as the name, so the
		// order must not change.
		excute(context, p);
	}

	@Override
	protected Object doBackGround(Object param)
	{
		try
		{
			String[] p = (String[]) param;
			String text = Network.HttpGet(p[0], 10000);
			
			text = StringToolkit.trimBomFromUTF8(text);
			
			ParamResolveStructor data = ParamResolveStructor.resolveParam(text);
			
			String[] ss = new String[4];
			
			// A reply that resolveParam cannot turn into a structure is reported as code 1 with a
			// network-error message. postResult then treats it like any failure code the server
			// sends.
			if(data == null)
			{
				ss[0] = "1";
				ss[1] = "网络错误,添加小区失败";
				ss[2] = p[1];
			}
			else
			{
				// part1 carries the server's code and part2 its message. part1 must be an integer
				// string, because postResult passes it to Integer.parseInt.
				ss[0] = data.part1;
				ss[1] = data.part2;
				ss[2] = p[1];
			}
			
			Logger.v(this, "add comminuty result: \n" + ss);
			
			return ss;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Reached only when an exception was caught. postResult turns the null into a failure with
		// code 0.
		return null;
	}

	@Override
	protected void postResult(Object param, Object result)
	{
		if(listener != null)
		{
			// A null result reports code 0 and an empty name, not the name that was submitted.
			if(result == null)
				listener.onCommunityAddFailed(0, "network err or param illagle", "");
			else
			{
				String[] r = (String[]) result;
				
				int code = Integer.parseInt(r[0]);
				
				// Only code 0 counts as success. A reply with code "3" reaches
				// onCommunityAddFailed with code 3 and the server's message.
				switch (code)
				{
				case 0:
					listener.onCommunityAddSuccess(r[1], r[2]);
					break;

				default:
					listener.onCommunityAddFailed(code, r[1], r[2]);
					break;
				}
			}
		}
	}

}
