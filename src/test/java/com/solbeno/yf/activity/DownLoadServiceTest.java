package com.solbeno.yf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
	private static final byte[] VIDEO = "served video bytes".getBytes(StandardCharsets.UTF_8);

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ranges.add(exchange.getRequestHeaders().getFirst("Range"));
			exchange.sendResponseHeaders(200, VIDEO.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(VIDEO);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void download(File local) {
		Robolectric.buildService(DownLoadService.class, new Intent(app, DownLoadService.class)
				.putExtra("remoteUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4")
				.putExtra("localUrl", local.getPath())).create().startCommand(0, 1);
	}

	@Test
	public void newFileGetsServedBytes() throws Exception {
		File local = new File(app.getCacheDir(), "VideoCache/v.mp4");
		download(local);
		for (int i = 0; i < 200 && local.length() < VIDEO.length; i++) {
			Thread.sleep(50);
		}
		assertArrayEquals(VIDEO, Files.readAllBytes(local.toPath()));
		assertEquals(List.of("bytes=0-"), ranges);
	}

	@Test
	public void existingFileIsLeftAlone() throws Exception {
		File local = new File(app.getCacheDir(), "v.mp4");
		Files.write(local.toPath(), new byte[] {1, 2, 3});
		download(local);
		Thread.sleep(300);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(local.toPath()));
		assertEquals(List.of(), ranges);
	}
}
