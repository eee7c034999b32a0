package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for xUtils 2's download task, which no registry serves: fetches a URL with
 * HttpURLConnection on its own thread and reports to the callback on the main thread; after
 * cancel() it reports nothing more.
 */
public class HttpHandler extends Thread {
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)");

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String url;
	private final File target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<File> callBack;
	private volatile boolean cancelled;

	public HttpHandler(String url, File target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public void cancel() {
		// This only silences later reports. xUtils 2 calls the callback's onCancelled, which this
		// stub lacks.
		cancelled = true;
	}

	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			long current = autoResume && target.exists() ? target.length() : 0;
			if (current > 0) {
				connection.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = connection.getResponseCode();
			if (code >= 300) {
				// The status code survives only in the message text, not as an exception code.
				throw new HttpException(code + " " + connection.getResponseMessage());
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				current = 0;
			}
			final long total = current + connection.getContentLengthLong();
			File parent = target.getAbsoluteFile().getParentFile();
			parent.mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target, current > 0);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					final long loaded = current;
					// This posts progress after every read of up to 8 KB, with no rate limit like
					// xUtils 2's callback rate.
					post(new Runnable() {
						public void run() {
							callBack.onLoading(total, loaded, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			File result = target;
			String disposition = connection.getHeaderField("Content-Disposition");
			Matcher name = FILE_NAME.matcher(disposition == null ? "" : disposition);
			if (autoRename && name.find()) {
				result = new File(parent, name.group(1));
				target.renameTo(result);
			}
			final ResponseInfo<File> info = new ResponseInfo<File>(result);
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (final Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e
					: new HttpException(e);
			post(new Runnable() {
				public void run() {
					callBack.onFailure(error, e.getMessage());
				}
			});
		}
	}

	private void post(final Runnable report) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					report.run();
				}
			}
		});
	}
}
