// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not available. Written from the
// app's callers: only the members they use.
package com.baidu.mapapi;

/**
 * A reverse geocoding result.
 */
public class MKAddrInfo
{
	public MKGeocoderAddressComponent addressComponents;
	public GeoPoint geoPt;
	public String strAddr;
}
