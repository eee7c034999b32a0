/*
 * Creates one shared xUtils HttpUtils lazily on the first call. The synchronized getter stops two
 * concurrent first calls from each building one.
 */
package com.solbeno.yf.util;

import com.lidroid.xutils.HttpUtils;

/**
 * The app's one HttpUtils.
 */
public class MyHttpUtils {
	private static HttpUtils httpUtils;

	public static synchronized HttpUtils getInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
