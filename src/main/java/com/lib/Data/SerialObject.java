/*
 * Wraps a HashMap so arbitrary named values travel as one Serializable; serializing fails if any
 * stored value is not serializable.
 */
package com.lib.Data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 可序列化的键值集合，用于通过Bundle保存页面状态，值必须可序列化
 */
public class SerialObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private HashMap<String, Object> values = new HashMap<String, Object>();
	
	public SerialObject()
	{
	}
	
	public void put(String key, Object value)
	{
		values.put(key, value);
	}
	
	/**
	 * Returns def when the key is absent.
	 */
	public Object get(String key, Object def)
	{
		// containsKey is checked first, so a key stored with a null value returns null, not def.
		if (values.containsKey(key))
			return values.get(key);
		return def;
	}
}
