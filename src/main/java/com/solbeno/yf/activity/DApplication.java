/*
 * Keeps a static reference to the running Application, set in onCreate, plus the city code of the
 * last fix. getApplication returns null until onCreate has run.
 */
package com.solbeno.yf.activity;

import android.app.Application;

/**
 * The application: keeps the city code of the last location fix.
 */
public class DApplication extends Application {
	private static DApplication application;
	private String cityid;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	public static DApplication getApplication() {
		return application;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
}
