/*
 * Fetches a page of community listings for a search condition. downloadComminuteList packs the
 * SearchCondition and an isAdditive flag into a Vector for excute. doBackGround builds the GET URL
 * from the condition's city code and toString text, fetches it with a timeout argument of 20000,
 * and parses any non-empty reply with CommunityData.createFromXml. postResult passes the flag back
 * unchanged, so the listener knows whether to append to its list or replace it.
 */
package com.jalsaRex.protocals;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.conditions.SearchCondition;

import java.util.Vector;

/** 
 * 小区列表查询协议 
 * @see CommunityDownloadListener 小区列表查询结果回调
 * @see downloadComminuteList 提交小区列表查询请求
 * */
public class Protocal_CommunityList extends Protocal
{
	private CommunityDownloadListener listener = null;
	
	/**
	 * 小区列表回调接口
	 * */
	public interface CommunityDownloadListener
	{
		/**
		 * 当小区列表下载失败时回调此接口
		 * 
		 * @param isAdditive true则为追加列表
		 * */
		public void onCommunityDownloadFailed(boolean isAdditive);
		
		/**
		 * 当小区列表下载成功时回调此接口
		 * 
		 * @param data 小区列表数据
		 * @param isAdditive true则为追加列表
		 * */
		public void onCommunityDownload(CommunityData data, boolean isAdditive);
	}
	
	/**
	 * 提交下载小区列表请求
	 * 
	 * @param condition 查询条件
	 * @param isAdditive true则为追加列表
	 * */
	public void downloadComminuteList(SearchCondition condition, boolean isAdditive)
	{
		// Element 0 must be the SearchCondition and element 1 the Boolean, because doBackGround
		// and postResult both read them by position.
		Vector<Object> param = new Vector<Object>();
		param.add(condition);
		param.add(Boolean.valueOf(isAdditive));
		
		excute(context, param);
	}
	
	/**
	 * 设置小区列表下载监听器
	 * @param listener 监听器
	 * */
	public void setDownloadResultListener(CommunityDownloadListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected Object doBackGround(Object param)
	{
		Vector<Object> v = (Vector<Object>) param;
		SearchCondition condition = (SearchCondition) v.elementAt(0);
		StringBuffer sb = new StringBuffer();
		
		sb.append("http://");
		
		// A null or empty city code falls back to the "qd" host.
		if(condition.cityCode == null || condition.cityCode.length() == 0)
			sb.append("qd");
		else
			sb.append(condition.cityCode);
		
		sb.append(".estate-service.example/webservice/dealhalist_sec.html");
		sb.append("?");
		sb.append(StringToolkit.getRandomHtmlParam());//随机字符串
		// The condition's toString text supplies the whole filter part of the query.
		sb.append(condition.toString());
		sb.append("&key=YOUR_API_KEY");
		
		
		String text = Network.HttpGet(Network.convertToHttpUrlString(sb.toString()),20000);
		text = StringToolkit.trimBomFromUTF8(text);
		
		Logger.v(Protocal_CommunityList.class, "get city list: " + "\n" + sb.toString() + "\n" + text);
		
		CommunityData data = null;
		
		// A null or empty reply yields null, which postResult reports as a failure. Any non-empty
		// reply is reported as a success, whatever createFromXml made of it.
		if(text != null && text.length() != 0)
		{
			data = new CommunityData();
			data.createFromXml(text);
		}
		
		return data;
	}

	@Override
	protected void postResult(Object param, Object result)
	{
		if(listener != null)
		{
			Vector<Object> p = (Vector<Object>) param;
			
			if(result == null)
				listener.onCommunityDownloadFailed(
						((Boolean)p.elementAt(1)).booleanValue());
			else
				listener.onCommunityDownload((CommunityData) result, 
						((Boolean)p.elementAt(1)).booleanValue());
		}
	}

}
