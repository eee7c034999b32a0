package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Replacement for the part of xUtils 2's HttpUtils that the app calls, which no registry
 * serves: a file download on a background thread.
 */
public class HttpUtils {

	/**
	 * Downloads url into target. autoResume continues a partial file with a Range header;
	 * autoRename takes the file name from the server's Content-Disposition.
	 */
	public HttpHandler download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		// Each download gets its own new thread, not xUtils 2's shared thread pool.
		HttpHandler handler = new HttpHandler(url, new File(target), autoResume, autoRename,
				callBack);
		handler.start();
		return handler;
	}
}
