/*
 * Resolves the addresses of two locations through a fresh BaiduAddressResolver. Once the expected
 * number of callbacks has arrived, it posts one Message that compares the first address's city
 * with the expected city name. execId tags each run: check and cancel increase it and unhook the
 * old resolver, and ResolveListener ignores callbacks whose id no longer matches.
 */
package com.lib.GPS;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.BMapManager;

/**
 * 检测位置所在城市的类，
 * 创建时需要提供要检测的城市名，
 * 检测完成后，城市名可能被修改
 *
 */
public class CheckThread {
	private Location params[] = new Location[2];
	private AddressInfo addr[] = new AddressInfo[2];
	private int addrCount = 0;
	private BMapManager manager = null;
	private Context context = null;
	private int execId = 0;
	private Handler handler = null;
	private String cityName = null;
	private BaiduAddressResolver resolver = null;
	private CheckThread(){}

	public CheckThread(Context context,BMapManager bMapManager,String cityName,Handler h){
		this.context = context;
		this.cityName = cityName;
		this.handler = h;
		this.manager = bMapManager;
	}

	/**
	 * 检测两个位置的地址，结果通过handler发送
	 */
	public void check(Location l1,Location l2){
		params[0] = l1;
		params[1] = l2;
		// addrCount counts the non-null inputs; each matching callback lowers it, and the message
		// is sent once it drops to zero or below.
		addrCount = 0;

		if(l1 != null){
			addrCount++;
		}

		if(l2!=null){
			addrCount++;
		}
		addr[0] = null;
		addr[1] = null;
		execId++;
		if(resolver!=null){
			resolver.setOnLocationResolvedListener(null);
			resolver = null;
		}
		resolver = new BaiduAddressResolver(context,manager);
		ResolveListener r = new ResolveListener();
		r.id = execId;
		resolver.setOnLocationResolvedListener(r);
		resolver.getAddress(l1,l2);
	}

	public String getCityName() {
		return cityName;
	}

	public int getExcuteId() {
		return execId;
	}

	public void cancel(){
		execId++;
		if(resolver!=null){
			resolver.setOnLocationResolvedListener(null);
			resolver = null;
		}
		System.gc();
	}

	private class ResolveListener implements BaiduAddressResolver.OnLocationResolvedListener{

		public int id = 0;
		@Override
		public void onGetLocation(Location l, AddressInfo result) {
			if(id == execId){
				addrCount--;
				if(l== params[0]){
					addr[0] = result;
				}else if(l == params[1]){
					addr[1] = result;
				}

				if(addrCount <=0){
					Message m = handler.obtainMessage();
					// arg2 is 0 when the first address has no city or already contains cityName.
					// Otherwise cityName becomes that city without "市": for example, expected "北京"
					// and resolved "上海市" give "上海" and arg2 1.
					if(addr[0] == null || addr[0].cityName == null ||
							addr[0].cityName.length()==0 || addr[0].cityName.contains(cityName)){
						m.arg2 = 0;
					}else{
						String strGPSCityName = addr[0].cityName.replace("市", "");
						cityName = strGPSCityName;
						m.arg2 = 1;
					}
					// arg1 carries the run id so the receiver can compare it with getExcuteId.
					m.arg1 = execId;
					m.obj = addr;
					handler.sendMessage(m);
				}
			}

		}

	}

}
