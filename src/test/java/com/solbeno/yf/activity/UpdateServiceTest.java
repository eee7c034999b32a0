/*
 * Runs UpdateService against a local HttpServer, or a port where nothing listens, and watches it
 * through Robolectric's shadows. It checks the notification, the broadcasts whose action is the
 * service's class name, the failure toast and the installer activity. The download reports back
 * through main-looper callbacks, so finished idles the looper repeatedly until an activity start
 * or a toast appears. The tests also check the APK bytes saved under Caixiang on external storage,
 * and that a null restart intent stops the service.
 */
package com.solbeno.yf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.solbeno.yf.shangcheng.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Starts the service without running the main looper, so no callback has come yet. */
	private void update(String url) {
		// The service writes under external storage, so the state has to read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(app, UpdateService.class).putExtra("url", url);
		Robolectric.buildService(UpdateService.class, intent).create().get().onStartCommand(intent, 0, 1);
	}

	/** Runs the main looper until the download has reported its end. */
	private boolean finished() throws InterruptedException {
		// Tries up to 200 times with 50 ms sleeps, about 10 s, idling the looper each time so
		// callbacks posted from the download thread can run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// peekNextStartedActivity leaves the intent in place, so the test can still take it
			// later with getNextStartedActivity.
			if (shadowOf(app).peekNextStartedActivity() != null
					|| ShadowToast.getTextOfLatestToast() != null) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void downloadsBroadcastsProgressAndOpensInstaller() throws Exception {
		// Byte i is i mod 256 as a signed byte, so a shifted or dropped chunk changes the content.
		final byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		try {
			update("http://127.0.0.1:" + server.getAddress().getPort() + "/Lotterysystem.apk");
			// Notification 0 is already posted by onStartCommand, before any download callback has
			// run.
			assertEquals(R.drawable.icon, shadowOf(manager).getNotification(0).icon);
			assertTrue(finished());
		} finally {
			server.stop(0);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "Caixiang/Lotterysystem.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.solbeno.yf.activity.UpdateService".equals(i.getAction())) {
				last = i;
			}
		}
		// In the last progress broadcast, both "ll" and "max" equal the 20000 bytes served.
		assertEquals("20000", last.getStringExtra("ll"));
		assertEquals("20000", last.getStringExtra("max"));

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		// The install intent opens the saved file with the APK MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedDownloadShowsToastAndNotification() throws Exception {
		// Binding to port 0 picks a free port, and closing it right away means nothing listens
		// there.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		update("http://127.0.0.1:" + port + "/Lotterysystem.apk");
		assertTrue(finished());

		// The toast text includes the name of xUtils' HttpException.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("HttpException"));
		Notification notification = shadowOf(manager).getNotification(0);
		// The same notification id 0 is updated to the failure title.
		assertEquals("下载失败！", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// After a failed download no installer is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void restartWithoutIntentStopsQuietly() {
		ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class).create();
		// A null intent, as on a restart by the system, must give START_NOT_STICKY and stop the
		// service.
		assertEquals(Service.START_NOT_STICKY, controller.get().onStartCommand(null, 0, 1));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}
}
