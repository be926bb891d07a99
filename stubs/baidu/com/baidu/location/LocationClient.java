// A plain stand-in for Baidu's location SDK (not the real SDK): hands Android's own locations
// (LocationManager, GPS or network) to its listeners as BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager mLocationManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	/** 系统定位的回调，转交给百度的监听器 */
	private final LocationListener mSystemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	/** 开始定位：先给出最近一次的位置，之后每有新位置就转交 */
	public void start() {
		if (mStarted || mLocationManager == null) {
			return;
		}
		mStarted = true;
		for (String provider : PROVIDERS) {
			try {
				mLocationManager.requestLocationUpdates(provider, mOption.getScanSpan(), 0,
						mSystemListener, Looper.getMainLooper());
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		requestLocation();
	}

	/** 请求一次定位；未启动时返回 1 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		deliver(getLastKnownLocation());
		return 0;
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		try {
			mLocationManager.removeUpdates(mSystemListener);
		} catch (SecurityException e) {
		}
	}

	private Location getLastKnownLocation() {
		for (String provider : PROVIDERS) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		return null;
	}

	private void deliver(Location location) {
		if (location == null || !mStarted) {
			return;
		}
		BDLocation bdLocation = new BDLocation();
		bdLocation.setLatitude(location.getLatitude());
		bdLocation.setLongitude(location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
