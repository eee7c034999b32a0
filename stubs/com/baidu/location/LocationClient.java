package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client, which no registry serves. Fixes come from
 * Android's LocationManager (GPS when openGps is set, else the network provider) on the main
 * thread; with address type "all" the address comes from android.location.Geocoder.
 */
public class LocationClient implements LocationListener {
	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** An option set on a running client takes effect at once. */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
		if (started) {
			stop();
			start();
		}
	}

	public void start() {
		// scanSpan goes straight to requestLocationUpdates as the minimum interval, so 0 keeps
		// updates coming, whereas Baidu's client locates only once when the span is under 1000 ms.
		locationManager.requestLocationUpdates(provider(), option.scanSpan, 0, this,
				Looper.getMainLooper());
		started = true;
	}

	public void stop() {
		locationManager.removeUpdates(this);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Delivers the provider's last known fix, if there is one. */
	public void requestLocation() {
		Location last = locationManager.getLastKnownLocation(provider());
		if (last != null) {
			onLocationChanged(last);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		BDLocation bdLocation = new BDLocation(location, address(location));
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	private String provider() {
		return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	private Address address(Location location) {
		if (!"all".equals(option.addrType)) {
			return null;
		}
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
