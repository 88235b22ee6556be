/*
 * Address resolver stub: its only method ignores its input and returns null, so every caller gets
 * the could-not-resolve result.
 */
package com.lib.GPS;

import android.location.Location;

/**
 * 备用的地址解析。没有可用的解析服务，总是返回null，调用者随后改用百度地址解析
 */
public class NokiaAddressResolver
{
	/**
	 * null means the address could not be resolved; location may be null.
	 */
	public static AddressInfo resoloveAddress(Location location)
	{
		return null;
	}
}
