/*
 * Serializable holder for one resolved address; every field starts as null.
 */
package com.lib.GPS;

import java.io.Serializable;

/**
 * 地址解析结果，城市名不带"市"
 */
public class AddressInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String province = null;
	public String cityName = null;
	/**
	 * Filled from the city list.
	 */
	public String cityCode = null;
	public String districtName = null;
	public String street = null;
	public String builddingNo = null;
	public String address = null;
	
	@Override
	public String toString()
	{
		// Fields that are null print as the word null.
		return province + " " + cityName + "(" + cityCode + ") " + districtName + " " + street + " " + builddingNo + ": " + address;
	}
}
