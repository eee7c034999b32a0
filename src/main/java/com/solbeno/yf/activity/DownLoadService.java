/*
 * Downloads the file at the "remoteUrl" extra into the local file named by "localUrl" on a
 * background thread, appending to any bytes already on disk and asking the server to resume from
 * that offset. The download thread and the main-thread handler share readSize and mediaLength. The
 * thread sends VIDEO_STATE_UPDATE once the total length is known, and the handler then recomputes
 * the cached percentage every second. CACHE_VIDEO_END, sent after the stream is read to its end,
 * removes the pending update.
 */
package com.solbeno.yf.activity;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {

	/**
	 * Message codes for mHandler. VIDEO_STATE_UPDATE repeats itself, CACHE_VIDEO_END cancels that
	 * repetition, and CACHE_VIDEO_READY switches isready on.
	 */
	private static final int VIDEO_STATE_UPDATE = 0;
	private static final int CACHE_VIDEO_READY = 1;
	private static final int CACHE_VIDEO_UPDATE = 2;
	private static final int CACHE_VIDEO_END = 3;
	/**
	 * Byte thresholds for the read loop: 500 * 1024 = 512000 and 2000 * 1024 = 2048000 bytes
	 * between checkpoints of lastReadSize.
	 */
	private static final int CACHE_BUFF = 500 * 1024;
	private static final int READY_BUFF = 2000 * 1024;

	private TextView tvcache;

	/**
	 * Written by the download thread and read on the handler's thread. readSize starts at the
	 * existing file length, so resumed bytes count toward progress.
	 */
	private long readSize = 0;
	private long mediaLength = 0;

	private VideoView mVideoView;

	private ProgressDialog progressDialog = null;
	private String localUrl;
	private String remoteUrl;
	
	/**
	 * isready selects which threshold the read loop uses, and errorCnt multiplies the smaller one.
	 */
	private boolean isready = false;
	private boolean iserror = false;
	private int errorCnt = 0;	
	private int curPosition = 0;
	private String loca;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no extras to download from, so only this start id is stopped.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// localUrl may be absent; the download thread then picks a new path.
		localUrl = intent.getStringExtra("localUrl");
		remoteUrl = intent.getStringExtra("remoteUrl");

		// Each start with an intent launches another download thread, and all of them share this
		// service's fields.
		cacheVideo();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created during service construction, so it is bound to the looper of the thread that builds
	 * the service.
	 */
	private final Handler mHandler = new Handler() {

		private String s;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CACHE_VIDEO_READY:
				isready = true;
				break;
			case CACHE_VIDEO_END:
				mHandler.removeMessages(VIDEO_STATE_UPDATE);
				break;
			case VIDEO_STATE_UPDATE:
				// For example, 1048576 of 4194304 bytes gives 25.00, formatted with two decimals
				// into s.
				double cachepercent = readSize * 100.0 / mediaLength * 1.0;
				s = String.format("已缓存: [%.2f%%]", cachepercent);
				// Re-posts itself every 1000 ms until the download reaches its end.
				mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

	/**
	 * Runs the whole download off the calling thread so onStartCommand returns at once.
	 */
	private void cacheVideo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url;
				HttpURLConnection urlConnection;
				InputStream is = null;
				FileOutputStream out = null;
				try {
					url = new URL(remoteUrl);
					urlConnection = (HttpURLConnection) url.openConnection();

					// Without a given path, each run gets a fresh millisecond-named .mp4 under
					// external storage in VideoCache, so nothing is resumed.
					if (localUrl == null) {
						String cache = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCache/";
						localUrl = cache + System.currentTimeMillis() + ".mp4";
					}
					System.out.println("localUrl: " + localUrl);                                                                   

					File cacheFile = new File(localUrl);

					if (!cacheFile.exists()) {
						cacheFile.getParentFile().mkdirs();
						cacheFile.createNewFile();
					}

					// The append-mode stream writes new bytes after the existing ones, matching
					// the range asked for below.
					readSize = cacheFile.length();
					out = new FileOutputStream(cacheFile, true);

					urlConnection.setRequestProperty("User-Agent", "NetFox");
					String s = "bytes=" + readSize + "-";
					// With 1000 bytes cached the header is "bytes=1000-", asking for everything
					// from offset 1000 to the end.
					urlConnection.setRequestProperty("RANGE", s);
					is = urlConnection.getInputStream();
					// A server that ignores the range sends the whole file, which replaces the old bytes.
					if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						// The reset and truncate keep the file from holding the old bytes followed
						// by a full copy.
						readSize = 0;
						out.getChannel().truncate(0);
					}
					// An unknown length (-1) ends the thread before any progress message; the
					// finally block still closes the streams.
					mediaLength = urlConnection.getContentLength();
					if (mediaLength == -1) {
						return;
					}
					// The response length covers only the remaining part, e.g. 3000 remaining plus
					// 1000 cached gives 4000.
					mediaLength += readSize;
					int num;
					byte[] buf = new byte[4096];

					long lastReadSize = 0;

					// Starts the one-second progress loop only after mediaLength is set, so the
					// percentage has a total to divide by.
					mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);

					// read returns -1 at end of stream and otherwise the count of bytes placed in
					// buf.
					while ((num = is.read(buf)) != -1) {
						
						// a failed write ends the download; a later start resumes from the file
						out.write(buf, 0, num);
						readSize += num;
					
						// Before ready, the checkpoint advances after more than 2048000 new bytes;
						// afterwards after more than 512000 * (errorCnt + 1), e.g. 1024000 when
						// errorCnt is 1.
						if(!isready){
							if((readSize-lastReadSize) > READY_BUFF){
									lastReadSize = readSize;						
							}
						}else{
							if((readSize-lastReadSize) > CACHE_BUFF*(errorCnt+1)){
								lastReadSize = readSize;
							}
						}
					}
					// Sent only when the loop finishes normally; an exception goes to the catch
					// block instead.
					mHandler.sendEmptyMessage(CACHE_VIDEO_END);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Close failures are swallowed so that closing one stream cannot skip closing
					// the other.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}).start();

	}
}
