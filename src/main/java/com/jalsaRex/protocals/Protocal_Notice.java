/*
 * Fetches the current notice from a fixed URL and parses its XML into a NoticeInfo, or into null
 * when the server reports no notice. getNotice passes the URL as the param. doBackGround returns a
 * three-slot array holding a status code, a description and the NoticeInfo. postResult logs it and
 * calls OnNoticeActionListener. The class defines its own SUCCESS and error codes, and those are
 * the values placed in slot 0.
 */
package com.jalsaRex.protocals;

import android.content.Context;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Protocal_Notice
extends Protocal
{
	/**
	 * Here SUCCESS is -1 and the errors are 0 and 1; postResult compares slot 0 against this
	 * SUCCESS.
	 */
	public static final int SUCCESS = -1;
	public static final int ERR_NET_ERR = 0;
	public static final int ERR_CANNOT_RESOLVE = 1;
	
	public class NoticeInfo{
		public String url = null;
		public String id = null;
		public String intro = null;
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("id [");sb.append(id);sb.append("] ");
			sb.append("intro [");sb.append(intro);sb.append("] ");
			sb.append("url [");sb.append(url);sb.append("]");
			return sb.toString();
		}
	}
	
	public interface OnNoticeActionListener{
		/** 访问公告成功 */
		public void onNoticeReturned(NoticeInfo info);
		/**
		 * 访问失败
		 * @param err_code 错误代码
		 * @param desc 错误描述
		 */
		public void onNoticeGetFailed(int err_code, String desc);
	}
	public OnNoticeActionListener listener = null;
	
	public void setOnNoticeResultListener(OnNoticeActionListener listen){
		listener = listen;
	}
	
	public void getNotice(Context cnt){
		excute(cnt, "http://fyt.service.example:8081/fyt/webservice/fytnotice.php?client=5");
	}

	@Override
	protected Object doBackGround(Object param) {
		String url = (String)param;
		String text = StringToolkit.trimBomFromUTF8(Network.HttpGet(url));
		Logger.v(this, "get notice: " + url + "\n" + text);
		// Slots are 0 for the status code, 1 for the description (left null on success) and 2 for
		// the NoticeInfo (null unless parsing finished with a notice).
		Object [] result = new Object[3];
		if (text == null){
			result[0] = ERR_NET_ERR;
			result[1] = "can not get notice: network error!";
		}else{
			result[0] = SUCCESS;
			try{
				InputStream is = new ByteArrayInputStream(text.getBytes()); 
				
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// do not load external entities from the response
				db.setEntityResolver(new EntityResolver(){
					public InputSource resolveEntity(String publicId, String systemId){
						return new InputSource(new StringReader(""));
					}
				});
				// Only the first resultlist element is read. If there is none, item(0) is null and
				// the call below throws into the catch, giving ERR_CANNOT_RESOLVE.
				NodeList nl = db.parse(is).getElementsByTagName("resultlist");
				Element e = (Element)nl.item(0);
				Node n = e.getFirstChild();
				
				NoticeInfo info = new NoticeInfo();
				while(n != null){
					if (n.getNodeType() == Node.ELEMENT_NODE){
						Element ee = (Element)n;
						// Tag names are lower-cased, so ISHAVE and ishave match alike. Every
						// element must have a child node, otherwise getFirstChild() is null and
						// parsing ends in the catch.
						String name = n.getNodeName().toLowerCase();
						String value = ee.getFirstChild().getNodeValue();
						
						// An ishave that is empty or not "true" (Boolean.parseBoolean ignores
						// case) discards the notice and stops the walk, even if id or content came
						// earlier. The outcome is still SUCCESS, with null info.
						if (name.equals("ishave")){
							boolean isHave = false;
							if (value != null && value.length() != 0)
								isHave = Boolean.parseBoolean(value);
							if (isHave == false){
								info = null;
								break;
							}
						}else if (name.equals("id")){
							info.id = value;
						}else if (name.equals("noticelink")){
							info.url = value;
						}else if (name.equals("content")){
							info.intro = value;
						}
					}
					n = n.getNextSibling();
				}
				result[2] = info;
			}catch (Exception e){
				result[0] = ERR_CANNOT_RESOLVE;
				result[1] = "error occured when resolve notice text: " + e.getLocalizedMessage();
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void postResult(Object param, Object result) {
		Object [] obj = (Object [])result;
		int code = (Integer)obj[0];
		String desc = (String)obj[1];
		NoticeInfo info = (NoticeInfo)obj[2];
		if (info != null) Logger.v(this, "notice resolve result: " + code + "\n" + desc + "\n" + info.toString() + "\n==========");
		else Logger.v(this, "notice resolve result: " + code + "\n" + desc + "\n" + "null" + "\n==========");
		if (listener != null){
			// A successful fetch can still pass null to onNoticeReturned when the server reported
			// no notice.
			if (code != SUCCESS){	// error occured
				listener.onNoticeGetFailed(code, desc);
			}else{
				listener.onNoticeReturned(info);
			}
		}
	}
}
