/*
 * Asks the server for a community's image review counts and reports them by community id.
 * requestInfo accepts a request only while communicateId is null and stores the id, so one object
 * handles one request at a time. doBackGround POSTs a hacode value to the fixed "qd" host and
 * reads the uploaded, confirmed, unconfirmed and refused attributes of the first result element.
 * It returns a three-slot array: slot 2 holds the ConfirmInfo, or, after an exception, slot 0
 * holds code 0 and slot 1 the exception message. postResult clears communicateId before calling
 * the listener, so a callback can start the next request.
 */
package com.jalsaRex.protocals;

import android.content.Context;
import android.util.Log;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * 审核情况信息查询协议
 * @see Protocal_ConfirmInfo.OnConfirmInfoListener 审核情况信息回调接口
 * @see requestInfo 提交审核信息查询请求
 * */
public class Protocal_ConfirmInfo extends Protocal
{
	/**
	 * Holds the four counters for one community. Each counter stays 0 unless the reply has a
	 * result element that sets it.
	 */
	public class ConfirmInfo
	{
		public String id;
		
		public int uploaded = 0;
		public int confirmed = 0;
		public int unconfirmed = 0;
		public int refused = 0;
	}
	
	public interface OnConfirmInfoListener
	{
		/**
		 * 当审核信息搜集失败时回调此接口
		 * 
		 * @param id 小区id
		 * @param code 错误码
		 * @param err 错误描述
		 * */
		public void OnGetFailed(String id, int code, String err);
		
		/**
		 * 当审核信息搜集成功时回调此接口
		 * 
		 * @param id 小区id
		 * @param info 审核信息
		 * */
		public void OnConfirmInfoGoted(String id, ConfirmInfo info);
	}
	
	private OnConfirmInfoListener listener = null;
	
	/**
	 * 设置审核信息监听器
	 * @param listener 监听器
	 * */
	public void setOnConfirmInfoListener(OnConfirmInfoListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Non-null while a request is pending. getId shows which community is being checked.
	 */
	private String communicateId = null;
	
	public String getId()
	{
		return communicateId;
	}
	
	/**
	 * 提交审核信息搜集请求
	 * 
	 * @param context 程序上下文
	 * @param unknownCity 是否是未知地区
	 * @param cityName 城市名
	 * @param id 小区id
	 * */
	public void requestInfo(Context context, boolean unknownCity, String cityName, String id)
	{
		//如果在空闲状态
		if(communicateId == null)
		{
			// The id is stored before excute, so any further call is dropped with no callback
			// until postResult clears it.
			communicateId = id;
			Object[] param = {Boolean.valueOf(unknownCity), cityName, id};
			excute(context, param);
		}
	}

	@Override
	protected Object doBackGround(Object param)
	{
		Object[] p = (Object[]) param;
		StringBuffer sb = new StringBuffer();
		
		sb.append("http://");
		sb.append("qd");//统一请求qd
		sb.append(".estate-service.example/webservice/haimagestatus_sec.html");
		sb.append("?");
		sb.append(StringToolkit.getRandomHtmlParam());//随机字符串
		
		//构造post数据
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		Boolean unknownCity = (Boolean) p[0];
		
		String cityName = (String) p[1];
		// A null city name becomes empty, and anything from the first "市" onward is cut off, e.g.
		// "ABC市" becomes "ABC".
		if(cityName == null)
			cityName = "";
		else
		{
			int k = cityName.indexOf("市");
			if(k != -1)
				cityName = cityName.substring(0, k);
		}
		
		//如果是未知城市
		if(unknownCity)
		{
			// hacode has the form flag|city|id, with flag 1 for an unknown city and 2 otherwise.
			// For example, unknown city "ABC" with id "42" gives "1|ABC|42".
			params.add(new BasicNameValuePair("hacode", "1|" + cityName + "|" + p[2]));
			Logger.v(Protocal_ConfirmInfo.class, "require: " + sb.toString() + "?hacode=1|" + cityName + "|" + p[2]);
		}
		else
		{
			params.add(new BasicNameValuePair("hacode", "2|" + cityName + "|" + p[2]));
			Logger.v(Protocal_ConfirmInfo.class, "require: " + sb.toString() + "?hacode=2|" + cityName + "|" + p[2]);
		}
		
		Logger.v(Protocal_ConfirmInfo.class, "require: " + sb.toString() + "?hacode=" + p[2]);
		
		Object[] result = new Object[3];
		
		try
		{
			String text = Network.MultiHttpPost(sb.toString(), params);
			
			text = StringToolkit.trimBomFromUTF8(text);
			
			Log.v("Protocal_ConfirmInfo", "receive net message: " + text);
			ConfirmInfo info = new ConfirmInfo();
			// The info is placed before parsing. An empty reply, or one without a result element,
			// still reports success with all counters at 0, and an empty reply also leaves id
			// null.
			result[2] = info;
			
			if(text != null && text.length() != 0)
			{
				info.id = (String) p[2];
				
				InputStream is = new ByteArrayInputStream(text.getBytes());
				DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
				
				//禁止加载外部实体
				try
				{
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (ParserConfigurationException ex)
				{
					//解析器不支持时沿用默认设置
				}
				
				DocumentBuilder db = factory.newDocumentBuilder();
				Document dom = db.parse(is);
				
				NodeList ns = dom.getElementsByTagName("resultlist");
				
				// If there is no resultlist element, e is null and the next call throws. The catch
				// below turns that into a failure.
				Element e = (Element) ns.item(0);
				
				Node n = e.getFirstChild();
				
				while(true)
				{
					if(n == null)
						break;
					
					if(n.getNodeType() == Node.ELEMENT_NODE)
					{
						Element ee = (Element) n;
						String name = ee.getNodeName();
						if(name.equals("result"))
						{
							String tmp = ee.getAttribute("uploaded");
							info.uploaded = StringToolkit.getIntegerFromString(tmp, 10);
							
							tmp = ee.getAttribute("confirmed");
							info.confirmed = StringToolkit.getIntegerFromString(tmp, 10);
							
							tmp = ee.getAttribute("unconfirmed");
							info.unconfirmed = StringToolkit.getIntegerFromString(tmp, 10);
							
							tmp = ee.getAttribute("refused");
							info.refused = StringToolkit.getIntegerFromString(tmp, 10);
							
							return result;
						}
					}
					
					n = n.getNextSibling();
				}
			}
		}
		catch (Exception e)
		{
			// Clearing slot 2 is what makes postResult choose OnGetFailed. The code is always 0
			// here, and the message may be null.
			result[2] = null;
			result[0] = Integer.valueOf(0);
			result[1] = e.getLocalizedMessage();
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void postResult(Object param, Object result)
	{
		Object[] data = (Object[]) result;
		ConfirmInfo info = (ConfirmInfo)data[2];
		//回到空闲状态
		String id = communicateId;
		// The id reported to the listener comes from this field, and the field is reset before the
		// listener runs.
		communicateId = null;
		
		if(listener != null)
		{
			if(info != null)
				listener.OnConfirmInfoGoted(id, info);
			else
				listener.OnGetFailed(id, ((Integer)data[0]).intValue(), (String)data[1]);
		}
	}

}
