/*
 * Contract for settings objects that save to and load from a named SharedPreferences file; load
 * returns the object filled in.
 */
package com.lib.Data.configure;

import android.content.Context;

/**
 * 保存在SharedPreferences中的配置
 */
public interface ConfigureInterface
{
	public void save(Context context, String spName);
	
	public ConfigureInterface load(Context context, String spName);
	
	public void clear();
}
