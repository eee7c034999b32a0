package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix, which no registry serves: an Android Location with
 * the Geocoder's address (province = admin area, city = locality, district = sub-locality,
 * city code = postal code).
 */
public class BDLocation {
	private final Location location;
	private final Address address;

	BDLocation(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public double getAltitude() {
		return location.getAltitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}

	public String getCityCode() {
		// This returns the Geocoder's postal code, whereas Baidu's BDLocation returns Baidu's own
		// city code.
		return address == null ? null : address.getPostalCode();
	}
}
