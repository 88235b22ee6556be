// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not available. Written from the
// app's callers: only the members they use.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent
{
	public String province;
	public String city;
	public String district;
	public String street;
	public String streetNumber;
}
