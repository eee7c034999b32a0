/*
 * Shows the startup logo, and when the animation ends asks the location client for a fix if a
 * network is available. Otherwise it shows a toast and stays put. The listener stores latitude,
 * longitude, radius and city in SessionManager and the city code in DApplication, then calls
 * startup. startup opens Test1Acitivity and finishes only when a city code is present. onDestroy
 * stops the client if one was created.
 */
package com.solbeno.yf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solbeno.yf.shangcheng.R;
import com.solbeno.yf.util.SessionManager;

/**
 * 
 * 应用入口控制
 */

public class StartupActivity extends Activity {
	private ImageView imageView;
	private Context context;
	public LocationClient mLocationClient = null; // location client
	public GeofenceClient mGeofenceClient;
	protected LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		context = this;
		setContentView(R.layout.activity_startup);

		imageView = findViewById(R.id.start_logo);
		// Going from alpha 1.0 to 1.0 keeps the logo fully opaque, so the animation only provides
		// the moment its end callback fires.
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 1.0f);
		imageView.startAnimation(mAlphaAnimation);
		mAlphaAnimation.setDuration(1500);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			
				
				// Without a network, no client is created and the user only gets the toast.
				if (isNetworkConnected(StartupActivity.this)) {

					mLocationClient = new LocationClient(
							getApplicationContext());
					mLocationClient
							.registerLocationListener(new MyLocationListenner());
					mLocationClient.start();
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);// 打开gps
					option.setAddrType("all");// 默认为standard
					option.setCoorType("bd09ll");// 默认为国测经纬度坐标
					option.setScanSpan(0);// 定位间隔(1000=1s间隔)
					mLocationClient.setLocOption(option);
					// requestLocation is issued only when the client reports that it has started.
					if (mLocationClient != null && mLocationClient.isStarted())
						mLocationClient.requestLocation();
					

				} else {
					Toast.makeText(context, "请先连接网络", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * A null city id leaves the user on this screen; a later fix can call startup again.
	 */
	protected void startup() {
		
		String cityid = DApplication.getApplication().getCityid();
		if(cityid != null){
			
			Intent intent = new Intent(StartupActivity.this,Test1Acitivity.class);
	        startActivity(intent);
	        finish();
		}
	}


	/****
	 * 
	 * Check network is available or not.
	 */
	public boolean isNetworkConnected(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		if (context != null) {
			// Returns false for a null context or no active network; otherwise it returns whether
			// that network is available.
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * Each non-null fix updates the session and may trigger navigation through startup.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location != null) {
				System.out.println("1" + location.getLatitude());
				System.out.println("2" + location.getLongitude());
				System.out.println("3" + location.getAltitude());
				System.out.println("4" + location.getCity());
				System.out.println("5" + location.getCityCode());
				System.out.println("8" + location.getDistrict());
				System.out.println("9" + location.getProvince());

				// Session values are written before startup so the next screen can read them.
				SessionManager.getInstance().setLat(location.getLatitude());
				SessionManager.getInstance().setLng(location.getLongitude());
				SessionManager.getInstance().setRadious(location.getRadius());
				SessionManager.getInstance().setCity(location.getCity());
				DApplication.getApplication().setCityid(location.getCityCode());
				
				
				// Runs after setCityid, so the city id just received decides whether to navigate.
				startup();

			}
		}
	}
}
