/*
 * Queries a user's settlement history and parses the XML reply into a ChargeInfoList. updateCharge
 * passes the city code, user name and password to excute. doBackGround builds a GET URL with sort
 * order "tm1", fetches it and walks the resultlist element, collecting one ChargeData for each
 * item element. A failure travels as an Integer instead of a list: 0 when there is no reply, -1
 * when the server's success attribute is "-1", and ERR_CANNOT_RESOLVEDATA when parsing throws.
 * postResult uses instanceof to tell the two apart and maps each code to a Chinese failure
 * message.
 */
package com.jalsaRex.protocals;

import android.content.Context;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.ChargeData;
import com.jalsaRex.Data.ChargeInfoList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * 结算协议
 * @see Protocal_Charge.OnChargeResultListener 结算情况结果回调
 * @see updateCharge 发送查询结算请求
 * */
public class Protocal_Charge extends Protocal
{
	private OnChargeResultListener listener = null;
	
	/**
	 * The context parameter hides the inherited field, so excute gets the caller's context here.
	 */
	public void updateCharge(Context context, String cityCode, String userName, String password)
	{
		String[] param = {cityCode, userName, password};
		
		excute(context, param);
	}
	
	/**
	 * 设置结算查询回调
	 * @param listener 监听器
	 * */
	public void setOnChargeResultListener(OnChargeResultListener listener)
	{
		this.listener = listener;
	}

	public interface OnChargeResultListener
	{
		/**
		 * 当结算结果查询失败时会回调此接口
		 * @param code 错误码
		 * @param debug 错误简单描述
		 * */
		public void chargeResultFailed(int code, String debug);
		
		/**
		 * 当结算结果查询成功时会回调此接口
		 * @param info 当前结算信息
		 * */
		public void chargeResultSucced(ChargeInfoList info);
	}
	
	@Override
	protected Object doBackGround(Object param)
	{
		String[] p = (String[]) param;
		StringBuffer sb = new StringBuffer();
		
		sb.append("http://");
		sb.append(p[0]);
		sb.append(".estate-service.example/webservice/cohistory_sec.html");
		sb.append("?");
		sb.append(StringToolkit.getRandomHtmlParam());//随机字符串
		sb.append(StringToolkit.getHtmlGetParam("uid", p[1]));//用户名
		sb.append(StringToolkit.getHtmlGetParam("pwd", p[2]));//密码
		sb.append(StringToolkit.getHtmlGetParam("ob", "tm1"));//排序类型
		sb.append("&key=YOUR_API_KEY");
		
		String result = Network.HttpGet(Network.convertToHttpUrlString(sb.toString()));
		
		result = StringToolkit.trimBomFromUTF8(result);
		
		//日志中不输出密码
		String logUrl = sb.toString().replace(StringToolkit.getHtmlGetParam("pwd", p[2]), "");
		
		if(result != null)
			Logger.v(this, "get charge info: " + logUrl + "\n" + result);
		else
			Logger.v(this, "get charge info: " + logUrl + "\n" + null);
		
		// Starts null, but every path below replaces it. A null or empty body becomes Integer 0.
		Object o = null;
		
		//如果请求失败
		if(result == null || result.length() == 0)
			o = new Integer(0);
		else
		{
			ChargeInfoList list = new ChargeInfoList();
			o = list;
			
			try
			{
				InputStream is = new ByteArrayInputStream(result.getBytes()); 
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
				
				// This assumes at least one resultlist element. With none, e is null and the next
				// call throws, and the catch then returns ERR_CANNOT_RESOLVEDATA.
				Element e = (Element) ns.item(0);
				
				String success = e.getAttribute("success");
				
				// Only the text "-1", compared case-insensitively, marks failure. A missing
				// attribute comes back from getAttribute as an empty string, and the reply is then
				// parsed as a list.
				if(success != null && 
						success.equalsIgnoreCase("-1"))//如果结算查询失败
					o = new Integer(-1);
				else
				{
					Node n = e.getFirstChild();
					
					// The outer loop moves n through the children of resultlist. For each element
					// child, the inner loop starts at n and follows its siblings, looking for ones
					// named items.
					while(true)
					{
						if(n == null)
							break;
						
						if(n.getNodeType() == Node.ELEMENT_NODE)
						{
							Node ee = n;
							
							while(true)
							{
								if(ee == null)
									break;
								
								String name = ee.getNodeName();
								
								if(name.equals("items"))
								{
									Node n2 = n.getFirstChild();
									
									if(n2 != null)
									{
										Node ee2 = n2;
										
										while(true)
										{
											if(ee2 == null)
												break;
											
											name = ee2.getNodeName();
											
											// For each item, its element children named uid,
											// phone, amount and time, compared case-insensitively,
											// fill the matching ChargeData field. Other names are
											// ignored.
											if(name.equalsIgnoreCase("item"))
											{
												ChargeData data = new ChargeData();
												
												NodeList nss = n2.getChildNodes();
												
												if(nss != null)
												{
													int len = nss.getLength();
													Element ee3;
													
													for (int i = 0; i < len; i++)
													{
														//跳过空白文本和空元素
														if(nss.item(i).getNodeType() != Node.ELEMENT_NODE || nss.item(i).getFirstChild() == null)
															continue;
														
														ee3 = (Element) nss.item(i);
														
														name = ee3.getNodeName();
														
														// Takes the first child's node value. If that first
														// child is not a text node, the field can receive
														// null.
														String value = ee3.getFirstChild().getNodeValue();
														
														if(name.equalsIgnoreCase("uid"))
															data.uid = value;
														else if(name.equalsIgnoreCase("phone"))
															data.phone = value;
														else if(name.equalsIgnoreCase("amount"))
															data.amount = value;
														else if(name.equalsIgnoreCase("time"))
															data.time = value;
													}
												}
												
												// The ChargeData is added even when no child
												// matched, so an entry can carry all four fields at
												// their defaults.
												list.addData(data);
											}
											
											n2 = n2.getNextSibling();
											
											if(n2 == null)
												break;
											
											ee2 = n2;
										}
									}
								}
								
								Node nn = ee.getNextSibling();
								if(nn == null)
									break;
								
								ee = nn;
							}
						}
						
						n = n.getNextSibling();
					}
				}
			}
			catch (Exception e)
			{
				// Any parse error replaces the partly filled list with the error code, so a
				// listener never receives half a list.
				o = new Integer(ERR_CANNOT_RESOLVEDATA);
				e.printStackTrace();
			}
		}
		
		return o;
	}

	@Override
	protected void postResult(Object param, Object result)
	{
		if(listener != null)
		{
			// Any Integer is a failure. Anything else is cast to ChargeInfoList and reported as
			// success, including a list with no entries.
			if(result instanceof Integer)
			{
				int code = ((Integer)result).intValue();
				if(code == 0)
				{
					listener.chargeResultFailed(code, "结算查询失败：网络发生错误!");
				}
				else if(code == -1)
				{
					listener.chargeResultFailed(code, "结算查询失败：无法验证用户或用户不存在!");
				}
				else
				{
					listener.chargeResultFailed(code, "结算查询失败：未知错误!");
				}
			}
			else
				listener.chargeResultSucced((ChargeInfoList)result);
		}
	}

}
