// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not available. Written from the
// app's callers: only the members they use.
package com.baidu.mapapi;

public interface MKGeneralListener
{
	/**
	 * 300 means a bad key.
	 */
	public void onGetPermissionState(int error);

	public void onGetNetworkState(int error);
}
