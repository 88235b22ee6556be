/*
 * Fetches the picture list for one ha and reports it to a listener through the Protocal base
 * class. query packs uid, city, ha code, the not-opened flag and key into a Bundle and passes it
 * to excute; doBackGround casts its argument to that Bundle, builds the URL, performs the GET and
 * fills an ImageList; postResult then hands the Bundle and the ExcuteResultData to the registered
 * OnQuery.
 */
package com.jalsaRex.protocals;

import android.os.Bundle;

import com.belvetra.general.Data.ImageList;
import com.lib.Logger;
import com.lib.framework_controller.protocal.ExcuteResultData;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 获取ha的图片列表
 */
public class Protocol_HaImageList extends Protocal{
	/**
	 * Holds at most one listener; a later call replaces it, and with none set the result is
	 * dropped.
	 */
	private OnQuery mListener;
	public static interface OnQuery{
		public void onQueryFinished(Protocol_HaImageList p, Bundle data, ExcuteResultData result);
	}
	
	/**
	 * 设置查询监听
	 * @param listener
	 */
	public void setOnQueryListener(OnQuery  listener){
		mListener = listener;
	}

	
	/**
	 * @param cityCode 可以为null, 为null默认为青岛
	 * @param queryNotOpened true为未审核的图片,false = 审核通过图片
	 */
	public void query(String uid, String cityCode, String haCode, boolean queryNotOpened, String apikey){
		if(isRunning()){
			cancel();
		}
		
		Bundle data = new Bundle();
		if(uid != null){
			data.putString("uid", uid);
		}

		if(cityCode != null){
			data.putString("city", cityCode);
		}

		if(haCode != null){
			data.putString("ha", haCode);
		}
		
		data.putBoolean("notOpened", queryNotOpened);
		
		if(apikey != null){
			data.putString("key", apikey);
		}
		excute(null, data);
	}
	
	@Override
	protected Object doBackGround(Object data) {
		Bundle bundle = (Bundle) data;
		
		ExcuteResultData resultData = new ExcuteResultData();
		resultData.success = true;
		
		ImageList dataList = new ImageList();
		// results is filled before any network work, so the listener always receives the bundle
		// and the list, which stays empty or partly filled on failure.
		resultData.results = new Object[]{bundle, dataList};

		StringBuffer path = new StringBuffer("http://");

		String city = bundle.getString("city");
		// A missing or empty city falls back to qd as the host prefix.
		if(city != null && city.length() != 0){
			path.append(city);
			
		}else{
			path.append("qd");
		}
		
		path.append(".house-data.example/webservice/dealhaimages_sec.html?matchrand=a0b92382");
		path.append(StringToolkit.getHtmlGetParam("uid",  bundle.getString("uid")));
		path.append(StringToolkit.getHtmlGetParam("id",  bundle.getString("ha")));
		
		boolean notOpen = bundle.getBoolean("notOpened", false);
		if(notOpen){
			path.append("&op_flag=1");
		}
		
		path.append(StringToolkit.getHtmlGetParam("key",  bundle.getString("key"))); 
		Logger.v(this, "ready to get haImageList: " + path.toString());
		String result = null;
		try {
			result = Network.HttpGet(path.toString());
			ByteArrayInputStream bin = new ByteArrayInputStream(result.getBytes());
			
			/** 得到DOM解析器的工厂实例  **/
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			/** 从DOM工厂中获得DOM解析器  **/
			DocumentBuilder db = dbf.newDocumentBuilder();
			/** 解析xml文件里面的内容,返回一个Document对象  **/
			Document doc = db.parse(bin);
			
			// getElementsByTagName searches the whole document, and the break means only the first
			// resultlist element is resolved.
			NodeList nodes = doc.getElementsByTagName("resultlist");
			int len = nodes.getLength();
			for(int i = 0; i < len; i++){
				Node node = nodes.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE){
					dataList.resolveXml(node);
					break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			resultData.success = false;
			// A null result means HttpGet returned nothing or threw, reported as a network error;
			// otherwise the reply arrived but could not be parsed, and errMsg carries the raw
			// text.
			if(result != null){
				resultData.errCode = ERR_CANNOT_RESOLVEDATA;
				resultData.errMsg = "解析数据失败: " + e.toString() + "\n" + result;
				
			}else{
				resultData.errCode = ERR_NET_ERROR;
				resultData.errMsg = "无法连接服务器: " + e.toString();
			}
		}
		
		return resultData;
	}

	@Override
	protected void postResult(Object data, Object resultData) {
		// Exceptions thrown by the listener are caught and printed so they do not escape
		// postResult.
		try{
			if(mListener !=null){
				mListener.onQueryFinished(this, (Bundle) data, (ExcuteResultData) resultData);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
