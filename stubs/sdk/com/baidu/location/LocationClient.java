// Stand-in for the Baidu location SDK (com.baidu.location): the location client. There is no
// positioning service here: start() hands each listener one network fix whose city is the system
// property "location.city"; with none set, it reports no fix (TypeNetWorkException, no city).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();

	private final Runnable deliver = new Runnable() {
		public void run() {
			String city = System.getProperty("location.city");
			boolean fix = city != null && city.length() > 0;
			BDLocation location = new BDLocation(fix ? BDLocation.TypeNetWorkLocation
					: BDLocation.TypeNetWorkException, fix ? city : null);
			Log.d("LocationClient", "fix for " + option.prodName + ": " + (fix ? city : "none"));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is ignored here, while Baidu's client uses it to reach its location service;
	 * here start only posts one delivery to the main thread.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}
}
