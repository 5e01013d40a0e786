// Stand-in for the Baidu location SDK's BDAbstractLocationListener: receives the reports of a
// LocationClient.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

	public abstract void onReceiveLocation(BDLocation location);
}
