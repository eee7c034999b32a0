/*
 * Starts a location client after a delay taken from the start intent and broadcasts each fix as
 * latitude and longitude. The extras "frequency", "count" and "delay" set the scan span, the
 * number of fixes before stopping, and the wait in seconds. openLocationTask replaces any previous
 * client and resets the fix counter. The listener counts fixes and stops the client when the count
 * is reached. onDestroy cancels a pending start and stops the client.
 */
package com.solbeno.yf.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationServer extends Service {
	public static String TAG = "LocTestDemo"; // log tag
	public LocationClient mLocationClient = null; // location client
	public GeofenceClient mGeofenceClient;
	private LocationClient mLocClient;
	/**
	 * Fixes received since the last openLocationTask, compared with count.
	 */
	private int total = 0;
	String frequency = "2";
	String count;
	/**
	 * Milliseconds before openLocationTask runs; the default is replaced on every start.
	 */
	private long delay = 1000;
	private final Handler rHandler = new Handler();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent has no extras to parse, so only this start id is stopped.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		frequency = intent.getStringExtra("frequency");// 获取定位时间间隔
		count = intent.getStringExtra("count");// 获取定位次数
		// Seconds become milliseconds, e.g. "5" gives 5000. A missing or non-numeric extra makes
		// parseLong throw NumberFormatException.
		delay = Long
				.parseLong(intent.getStringExtra("delay")) * 1000;// 是否立即定位，即经过多少秒后再定位
		// This Handler is bound to the thread that created the service, so openLocationTask runs on
		// that thread.
		rHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				openLocationTask();
			}
		}, delay);

		return super.onStartCommand(intent, flags, startId);
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// Null fixes are skipped and do not count toward total.
			if (location != null) {
				System.out.println("1" + location.getLatitude());
				System.out.println("2" + location.getLongitude());
				System.out.println("3" + location.getAltitude());
				System.out.println("4" + location.getCity());
				System.out.println("5" + location.getCityCode());
				System.out.println("8" + location.getDistrict());
				System.out.println("9" + location.getProvince());
				total++;
				// With count "3", the third fix stops the client but is still broadcast below.
				if(total==Integer.parseInt(count)){
					mLocationClient.stop();
				}
				Intent i = new Intent();
				// Latitude and longitude joined with "?", e.g. 39.9 and 116.4 give "39.9?116.4".
				i.putExtra("ll",location.getLatitude()+"?"+location.getLongitude());
				// Receivers select this broadcast by its action string.
				i.setAction("com.solbeno.yf.activity.LocationServer");
				sendBroadcast(i);
			}
		}
	}

	public void openLocationTask() {
		// A new start replaces the running client and counts its fixes afresh.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		total = 0;

		// 声明LocationClient类
		mLocationClient = new LocationClient(LocationServer.this);
		// The listener is registered before start so no fix is missed.
		mLocationClient.registerLocationListener(new MyLocationListenner());

		mGeofenceClient = new GeofenceClient(this);
		// 通过LocationClient设置相关定位参数
		mLocClient = mLocationClient;
		// mLocClient refers to the same client as mLocationClient, so both names configure and
		// stop one object.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// frequency must be a numeric string; parseInt throws otherwise.
		option.setScanSpan(Integer.parseInt(frequency));
		option.setAddrType("all");// 默认为standard
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Asks for a fix right after starting instead of waiting for the first scan.
		mLocClient.requestLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a still-pending delayed start, so openLocationTask cannot run after destruction.
		rHandler.removeCallbacksAndMessages(null);
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

}
