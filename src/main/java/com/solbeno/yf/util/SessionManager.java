/*
 * A process-wide holder, created lazily by the synchronized getInstance, for the last location
 * fix. The fields stay 0 or null until a caller sets them. The splash test expects the fix's city,
 * latitude and accuracy to be stored here.
 */
package com.solbeno.yf.util;

/**
 * Holds the last location fix for the screens that follow the splash.
 */
public class SessionManager {
	private static SessionManager instance;
	private double lat;
	private double lng;
	/**
	 * The fix's accuracy in metres: a Location accuracy of 12 reads back as 12f.
	 */
	private float radious;
	private String city;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public float getRadious() {
		return radious;
	}

	public void setRadious(float radious) {
		this.radious = radious;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
