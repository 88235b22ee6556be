// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not available. Written from the
// app's callers: only the members they use.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener
{
	public void onLocationChanged(Location location);
}
