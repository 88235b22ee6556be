// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not available. Written from the
// app's callers: only the members they use.
// The app only names this type in MKSearchListener; no search here produces one.
package com.baidu.mapapi;

public class MKWalkingRouteResult
{
}
