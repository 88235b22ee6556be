/*
 * Keeps an ordered map from city code to city, each city with its own map from district name to
 * code, guarded by this object's monitor. Init loads the XML texts saved in SharedPreferences.
 * updateCityList and downloadDistrictList fetch fresh XML on worker threads, parse it through
 * items, parseCities and parseDistricts, swap the result in under the lock, save the raw text, and
 * post the outcome to the main looper. Only one city refresh runs at a time: callers arriving
 * during a refresh join pending and receive that run's result. The default city is put back after
 * every load and every download.
 */
package com.lib.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lib.Logger;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 城市列表：城市代码、名称（不带“市”）及各城市的区县。
 * 列表保存在SharedPreferences中（服务器返回的xml原文），Init时同步载入；
 * 默认包含青岛(qd)。刷新在后台线程进行，结果在UI线程回调。
 */
public class CityList
{
	/**
	 * 刷新结果监听器，在UI线程回调
	 */
	public interface onRefreshResultListener
	{
		void onCityListRefreshed(CityList list);
		void onCityListRefreshFailed();
	}
	
	private static final String SP_NAME = "cityList";
	private static final String KEY_CITIES = "cities";
	/**
	 * Prefix only; the district text for city code c is saved under this key followed by c.
	 */
	private static final String KEY_DISTRICTS = "districts_";
	private static final String KEY_UPDATE_TIME = "updateTime";
	
	private static final String DEFAULT_CODE = "qd";
	private static final String DEFAULT_NAME = "青岛";
	private static final String DEFAULT_PROVINCE = "山东";
	
	private static class City
	{
		String code;
		String name;
		String province;
		/** 区县名称 -> 区县代码 */
		LinkedHashMap<String, String> districts = new LinkedHashMap<String, String>();
	}
	
	/** 城市代码 -> 城市 */
	private LinkedHashMap<String, City> cities = new LinkedHashMap<String, City>();
	private long lastUpdateTime = 0;
	private Context context = null;
	
	/**
	 * Persistent listeners are called after every city refresh but never after district downloads.
	 */
	private Vector<onRefreshResultListener> listeners = new Vector<onRefreshResultListener>();
	/** 正在刷新时，等待本次刷新结果的监听器 */
	private Vector<onRefreshResultListener> pending = new Vector<onRefreshResultListener>();
	/**
	 * Guarded by this. The first updateCityList call sets it, and notifyCityListResult clears it
	 * on the main thread.
	 */
	private boolean refreshing = false;
	
	/**
	 * Bound to the main looper, so results reach listeners on the UI thread whichever thread
	 * started the download.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	public CityList()
	{
		addDefaultCity(cities);
	}
	
	private static void addDefaultCity(LinkedHashMap<String, City> map)
	{
		if(!map.containsKey(DEFAULT_CODE))
		{
			City c = new City();
			c.code = DEFAULT_CODE;
			c.name = DEFAULT_NAME;
			c.province = DEFAULT_PROVINCE;
			map.put(c.code, c);
		}
	}
	
	/**
	 * 同步载入本地保存的城市列表
	 */
	public void Init(Context context)
	{
		if(context == null)
			return;
		
		// The application context is kept so the background threads can write preferences without
		// holding an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences sp = this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		
		// Saved text that is missing or unparsable gives null here, and the list falls back to the
		// default city alone.
		LinkedHashMap<String, City> map = parseCities(sp.getString(KEY_CITIES, null));
		if(map == null)
			map = new LinkedHashMap<String, City>();
		addDefaultCity(map);
		
		for(City c : map.values())
		{
			// Districts are stored per city; a city with no saved text keeps an empty map.
			LinkedHashMap<String, String> d = parseDistricts(sp.getString(KEY_DISTRICTS + c.code, null));
			if(d != null)
				c.districts = d;
		}
		
		// The new map is built outside the lock and only the reference swap is locked, so readers
		// see either the old list or the new one, never a half-built list.
		synchronized(this)
		{
			cities = map;
			lastUpdateTime = sp.getLong(KEY_UPDATE_TIME, 0);
		}
	}
	
	/**
	 * 由城市名称（不带“市”）得到城市代码，未录入的城市返回null
	 */
	public synchronized String getCityCode(String name)
	{
		if(name == null)
			return null;
		
		name = name.trim();
		// This is the same suffix strip as in parseCities, so "青岛市" and "青岛" both match; a lone
		// "市" is left as it is.
		if(name.endsWith("市") && name.length() > 1)
			name = name.substring(0, name.length() - 1);
		
		for(City c : cities.values())
		{
			// Linear scan in map order; if two cities share a name, the first one wins.
			if(name.equals(c.name))
				return c.code;
		}
		return null;
	}
	
	/**
	 * 由城市代码得到城市名称，未知时返回null
	 */
	public synchronized String getCityName(String code)
	{
		if(code == null)
			return null;
		
		City c = cities.get(code);
		return c == null ? null : c.name;
	}
	
	/**
	 * 该城市是否已有区县数据
	 */
	public synchronized boolean hasDistricts(String cityCode)
	{
		City c = cityCode == null ? null : cities.get(cityCode);
		return c != null && !c.districts.isEmpty();
	}
	
	/**
	 * 得到区县代码，未知时返回null
	 */
	public synchronized String getDistrictCode(String cityCode, String district)
	{
		if(cityCode == null || district == null)
			return null;
		
		City c = cities.get(cityCode);
		if(c == null)
			return null;
		
		// The lookup uses the exact trimmed name; no suffix is stripped here.
		return c.districts.get(district.trim());
	}
	
	/**
	 * 所有城市名称，不为null
	 */
	public synchronized ArrayList<String> getAllCityName()
	{
		ArrayList<String> names = new ArrayList<String>();
		for(City c : cities.values())
			names.add(c.name);
		return names;
	}
	
	/**
	 * 最近一次从服务器成功更新（城市或区县）的时间
	 */
	public synchronized long getLastUpdateTime()
	{
		return lastUpdateTime;
	}
	
	/**
	 * 添加刷新结果监听器，之后每次刷新城市列表都会回调
	 */
	public void addRefreshResultListener(onRefreshResultListener listener)
	{
		// Duplicates are ignored, so one listener is never registered twice.
		if(listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}
	
	/**
	 * 移除刷新结果监听器
	 */
	public void removeRefreshResultListener(onRefreshResultListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * 从服务器更新城市列表
	 * @param listener 仅本次刷新回调，可为null
	 */
	public void updateCityList(Context context, onRefreshResultListener listener)
	{
		// This only fills a missing context; with no context at all, downloads still update memory
		// but nothing is saved.
		if(context != null && this.context == null)
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		
		synchronized(this)
		{
			// The listener joins pending even when a refresh is already running, so it receives
			// that run's result.
			if(listener != null)
				pending.add(listener);
			// A second call during a refresh starts no new thread.
			if(refreshing)
				return;
			refreshing = true;
		}
		
		new Thread("CityListUpdate")
		{
			@Override
			public void run()
			{
				final boolean success = downloadCities();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						notifyCityListResult(success);
					}
				});
			}
		}.start();
	}
	
	/**
	 * 下载某城市的区县列表
	 * @param save 是否保存到本地
	 * @param listener 结果回调，可为null
	 */
	public void downloadDistrictList(Context context, final String cityCode, final boolean save, 
			final onRefreshResultListener listener)
	{
		// An empty or null code starts no thread and gives no callback.
		if(cityCode == null || cityCode.length() == 0)
			return;
		
		if(context != null && this.context == null)
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		
		new Thread("DistrictListUpdate")
		{
			@Override
			public void run()
			{
				// These downloads bypass refreshing and pending, so several may run at once, and
				// each calls only its own listener.
				final boolean success = downloadDistricts(cityCode, save);
				if(listener == null)
					return;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(success)
							listener.onCityListRefreshed(CityList.this);
						else
							listener.onCityListRefreshFailed();
					}
				});
			}
		}.start();
	}
	
	private void notifyCityListResult(boolean success)
	{
		// Runs on the main thread. refreshing is cleared before any callback, so a listener may
		// start a new refresh from inside its callback.
		Vector<onRefreshResultListener> all = new Vector<onRefreshResultListener>();
		synchronized(this)
		{
			refreshing = false;
			all.addAll(pending);
			pending.clear();
		}
		// A persistent listener that is also in pending is called only once.
		for(onRefreshResultListener l : listeners)
		{
			if(!all.contains(l))
				all.add(l);
		}
		
		for(onRefreshResultListener l : all)
		{
			// A listener that throws does not stop the remaining ones from being called.
			try
			{
				if(success)
					l.onCityListRefreshed(this);
				else
					l.onCityListRefreshFailed();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private boolean downloadCities()
	{
		String url = "http://qd.estate-service.example/webservice/citylist_sec.html?" 
				+ StringToolkit.getRandomHtmlParam() + "&key=YOUR_API_KEY";
		String text = StringToolkit.trimBomFromUTF8(Network.HttpGet(url, 15000));
		Logger.v(this, "download city list: " + url + "\n" + text);
		
		LinkedHashMap<String, City> map = parseCities(text);
		// An empty list counts as failure, so a bad response never wipes out the cities.
		if(map == null || map.isEmpty())
			return false;
		
		// Re-added in case the server list lacks the default city.
		addDefaultCity(map);
		long now = System.currentTimeMillis();
		synchronized(this)
		{
			// 保留已下载的区县
			for(City c : map.values())
			{
				// Cities are matched by code; a city the server no longer lists loses its
				// districts.
				City old = cities.get(c.code);
				if(old != null)
					c.districts = old.districts;
			}
			cities = map;
			lastUpdateTime = now;
		}
		
		// The raw response text is saved rather than a re-serialized form, so Init later parses
		// exactly what the server sent.
		if(context != null)
		{
			context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_CITIES, text)
				.putLong(KEY_UPDATE_TIME, now)
				.commit();
		}
		return true;
	}
	
	private boolean downloadDistricts(String cityCode, boolean save)
	{
		String url = "http://" + cityCode + ".estate-service.example/webservice/districtlist_sec.html?" 
				+ StringToolkit.getRandomHtmlParam() + "&city=" + cityCode + "&key=YOUR_API_KEY";
		String text = StringToolkit.trimBomFromUTF8(
				Network.HttpGet(Network.convertToHttpUrlString(url), 15000));
		Logger.v(this, "download district list: " + url + "\n" + text);
		
		LinkedHashMap<String, String> districts = parseDistricts(text);
		if(districts == null)
			return false;
		
		long now = System.currentTimeMillis();
		synchronized(this)
		{
			City c = cities.get(cityCode);
			// Districts for a city missing from the current list are dropped, and the download is
			// reported as a failure.
			if(c == null)
				return false;
			c.districts = districts;
			// Any successful district download also advances the shared update time.
			lastUpdateTime = now;
		}
		
		if(save && context != null)
		{
			context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_DISTRICTS + cityCode, text)
				.putLong(KEY_UPDATE_TIME, now)
				.commit();
		}
		return true;
	}
	
	/**
	 * &lt;resultlist&gt;中名为tag的元素；文本为空、根元素不对或无法解析时返回null
	 */
	private static NodeList items(String text, String tag)
	{
		if(text == null || text.length() == 0)
			return null;
		
		try
		{
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Element root = db.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
			// Any other root element, like a parse error, is treated as no data.
			if(root == null || !"resultlist".equals(root.getNodeName()))
				return null;
			// getElementsByTagName searches at all depths, so nested elements with this tag are
			// included too.
			return root.getElementsByTagName(tag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 解析 &lt;resultlist&gt;&lt;city code="qd" name="青岛" province="山东"/&gt;...&lt;/resultlist&gt;，失败返回null
	 */
	private static LinkedHashMap<String, City> parseCities(String text)
	{
		NodeList nl = items(text, "city");
		if(nl == null)
			return null;
		
		LinkedHashMap<String, City> map = new LinkedHashMap<String, City>();
		for(int i = 0; i < nl.getLength(); i++)
		{
			Element e = (Element) nl.item(i);
			String code = e.getAttribute("code").trim();
			String name = e.getAttribute("name").trim();
			// Entries without a code or name are skipped. A later entry with the same code
			// replaces the earlier one but keeps its place in the order.
			if(code.length() == 0 || name.length() == 0)
				continue;
			if(name.endsWith("市") && name.length() > 1)
				name = name.substring(0, name.length() - 1);
			
			City c = new City();
			c.code = code;
			c.name = name;
			c.province = e.getAttribute("province").trim();
			map.put(code, c);
		}
		return map;
	}
	
	/**
	 * 解析 &lt;resultlist city="qd"&gt;&lt;district code="370202" name="市南区"/&gt;...&lt;/resultlist&gt;，失败返回null
	 */
	private static LinkedHashMap<String, String> parseDistricts(String text)
	{
		NodeList nl = items(text, "district");
		if(nl == null)
			return null;
		
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for(int i = 0; i < nl.getLength(); i++)
		{
			Element e = (Element) nl.item(i);
			String code = e.getAttribute("code").trim();
			String name = e.getAttribute("name").trim();
			// Keyed by name, so if two districts share a name, the last code is kept.
			if(code.length() != 0 && name.length() != 0)
				map.put(name, code);
		}
		return map;
	}
}
