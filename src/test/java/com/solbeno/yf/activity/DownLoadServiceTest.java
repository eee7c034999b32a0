/*
 * Runs DownLoadService against a JDK HttpServer on a random loopback port. The server records each
 * request's Range header and serves the body from the requested offset, or the whole body with 200
 * when honoursRange is off. The tests check four cases: a new file is fetched from byte 0; a
 * partial file resumes from its length; a partial file is overwritten when the server ignores the
 * range; and with no local path, the file lands under VideoCache on external storage. Downloads
 * finish off the test thread, so each test polls the file's length.
 */
package com.solbeno.yf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
	private static final byte[] VIDEO = "served video bytes".getBytes(StandardCharsets.UTF_8);

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server's handler thread appends to this list while the test thread reads it, hence the
	 * copy-on-write list.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private volatile boolean honoursRange = true;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Every non-digit is stripped, so "bytes=6-" gives 6. The handler therefore needs a
			// Range header of the form bytes=N- on every request.
			int from = honoursRange ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
			// With the 18-byte body and from = 6, the reply is 206 with exactly 12 bytes; from = 0
			// gives 200 with all 18.
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, VIDEO.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(VIDEO, from, VIDEO.length - from);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private ServiceController<DownLoadService> download(File local) {
		Intent intent = new Intent(app, DownLoadService.class)
				.putExtra("remoteUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4");
		if (local != null) {
			intent.putExtra("localUrl", local.getPath());
		}
		// Flags 0 and startId 1 are passed to onStartCommand after onCreate.
		return Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
	}

	private static byte[] waitFor(File local) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s, until the file reaches full length. On
		// timeout it returns whatever exists, so the assertion reports the difference.
		for (int i = 0; i < 200 && local.length() < VIDEO.length; i++) {
			Thread.sleep(50);
		}
		return Files.readAllBytes(local.toPath());
	}

	@Test
	public void newFileGetsServedBytes() throws Exception {
		// The VideoCache folder does not exist yet, so the service has to create the parent
		// directories.
		File local = new File(app.getCacheDir(), "VideoCache/v.mp4");
		download(local);
		assertArrayEquals(VIDEO, waitFor(local));
		// Exactly one request was made, and it asked from offset 0.
		assertEquals(List.of("bytes=0-"), ranges);
	}

	@Test
	public void partialFileIsResumed() throws Exception {
		File local = new File(app.getCacheDir(), "v.mp4");
		// Leaves the first 6 of the 18 bytes as an interrupted download.
		Files.write(local.toPath(), Arrays.copyOf(VIDEO, 6));
		download(local);
		assertArrayEquals(VIDEO, waitFor(local));
		// The resume asks from the existing length, and only the last 12 bytes come over the wire.
		assertEquals(List.of("bytes=6-"), ranges);
	}

	@Test
	public void partialFileIsReplacedWhenServerSendsWholeFile() throws Exception {
		// The server now answers 200 with the full 18 bytes whatever the Range header says.
		honoursRange = false;
		File local = new File(app.getCacheDir(), "v.mp4");
		Files.write(local.toPath(), Arrays.copyOf(VIDEO, 6));
		download(local);
		// Equality proves the old 6 bytes were replaced; appending would leave a 24-byte file.
		assertArrayEquals(VIDEO, waitFor(local));
	}

	@Test
	public void withoutLocalPathCachesUnderVideoCacheAndRestartWithoutIntentStops() throws Exception {
		DownLoadService service = download(null).get();
		File cache = new File(Environment.getExternalStorageDirectory(), "VideoCache");
		// list() is null while the directory is missing, so the loop waits for it to appear and
		// hold a file.
		for (int i = 0; i < 200 && (cache.list() == null || cache.list().length == 0); i++) {
			Thread.sleep(50);
		}
		assertArrayEquals(VIDEO, waitFor(cache.listFiles()[0]));

		// A restart with a null intent must return START_NOT_STICKY and stop the service itself.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
