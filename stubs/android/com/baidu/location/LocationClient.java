// Stand-in for the Baidu location SDK's LocationClient: no positioning. start() and
// requestLocation() each report the position set in the system properties zhyl.location.latitude,
// zhyl.location.longitude and zhyl.location.address (absent -> "") to every registered listener,
// posted to the main thread. With no position set nothing is reported. No periodic reports, so
// stop() has nothing to end.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		report();
	}

	public void requestLocation() {
		report();
	}

	public void stop() {
	}

	private void report() {
		String latitude = System.getProperty("zhyl.location.latitude");
		String longitude = System.getProperty("zhyl.location.longitude");
		if (latitude == null || longitude == null) {
			return;
		}
		final BDLocation location = new BDLocation(Double.parseDouble(latitude),
				Double.parseDouble(longitude), System.getProperty("zhyl.location.address", ""));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
