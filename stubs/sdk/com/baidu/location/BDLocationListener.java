/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the listener a LocationClient reports
 * its fixes to. Only onReceiveLocation is declared; the app's listeners that also define
 * onReceivePoi do so without @Override.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
