/*
 * Mutable latitude and longitude pair held as floats; copy returns an independent instance.
 */
package com.lib.GPS;

/**
 * 经纬度坐标点
 */
public class FromatedPoint
{
	public float latitude = 0;
	public float longitude = 0;
	
	public FromatedPoint copy()
	{
		FromatedPoint p = new FromatedPoint();
		p.latitude = latitude;
		p.longitude = longitude;
		return p;
	}
}
