/*
 * Holds the app's user settings as public fields and copies them to and from a private
 * SharedPreferences file named by the caller. save wipes that file and then writes each stored
 * key. load reads the keys back with fallbacks and returns this same object, so a caller can chain
 * it after construction.
 */
package com.jalsaRex.Configure;

import android.content.Context;
import android.content.SharedPreferences;

import com.lib.Data.configure.ConfigureInterface;

public class SystemConfigure implements ConfigureInterface {

	public static final byte PicSendType_userSelect = 0;
	public static final byte PicSendType_sendNow = 1;
	public static final byte PicSendType_addToWaitSend = 2;
	
	public static final byte PicSendSize_AutoSelect = 4;
	public static final byte PicSendSize_Big = 5;
	public static final byte PicSendSize_Big_NoAsk = 6;
	public static final byte PicSendSize_Small = 7;
	
	public boolean autoLogin = true;
	public String cityCode = "qd";
	public String cityName = "青岛";
	public byte sendType = PicSendType_userSelect;
	public byte sendSize = PicSendSize_AutoSelect;
	public long citysUpdateTime = 0;
	public boolean cleanCacheOnexit = false;
	
	@Override
	public void save(Context context, String spName) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// Clearing first drops any key not written below, so after commit the file holds exactly
		// what this call puts.
		ed.clear();
		ed.putBoolean("autoLogin", autoLogin);
		if(cityCode != null){
			ed.putString("cityCode", cityCode);
		}else{
			ed.remove("cityCode");
		}
		if(cityName != null){
			ed.putString("cityName", cityName);
		}else{
			ed.remove("cityName");
		}
		ed.putLong("citiesUpdate", citysUpdateTime);
		ed.putInt("picSendType", sendType);
		ed.putInt("picSendSize", sendSize);
		ed.commit();
	}

	@Override
	public SystemConfigure load(Context context, String spName) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		autoLogin = sp.getBoolean("autoLogin", true);
		cityCode = sp.getString("cityCode", "");
		cityName = sp.getString("cityName", "");
		// The byte was stored widened to an int, so this cast restores it unchanged; for example,
		// 2 round-trips as 2.
		sendType = (byte) sp.getInt("picSendType", PicSendType_userSelect);
		sendSize = (byte) sp.getInt("picSendSize", PicSendSize_AutoSelect);
		citysUpdateTime = sp.getLong("citiesUpdate", 0);
		// An empty stored string, such as one saved after clear, falls back to the same defaults
		// the fields start with.
		if(cityCode == null || cityCode.length() == 0){
			cityCode = "qd";
		}
		if(cityName == null || cityName.length() == 0){
			cityName = "青岛";
		}
		return this;
	}

	@Override
	public void clear() {
		cityCode = "";
		cityName = "";
	}
	
}
