/*
 * Plain holder for the values needed to add a community. All strings start null and both
 * coordinates start at 0.
 */
package com.jalsaRex.Data;

public class Param_AddCommunity 
{
	public String type;
	public String commName;
	public String districtCode;
	public String districtName;
	public String builddingNo;
	public String address;
	public String uid;
	public String password;
	public String province;
	public String city;
	public String cityName;
	public String street;
	public float longitude = 0;
	public float latitude = 0;
	public String description = null;
	public boolean isUnrecordedCity = false;//标记是否为没有在服务器记录的城市
}
