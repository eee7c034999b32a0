package com.solbeno.yf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServerTest {

	@Test
	public void broadcastsCountFixesAfterDelay() {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, LocationServer.class)
				.putExtra("frequency", "1000").putExtra("count", "2").putExtra("delay", "1");
		Robolectric.buildService(LocationServer.class, start).create().startCommand(0, 1);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		for (int i = 1; i <= 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			shadowOf(manager).simulateLocation(fix(i));
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> lls = new ArrayList<String>();
		for (Intent i : broadcasts()) {
			lls.add(i.getStringExtra("ll"));
		}
		assertEquals(List.of("31.0?120.0", "32.0?120.0"), lls);
	}

	private static List<Intent> broadcasts() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.solbeno.yf.activity.LocationServer".equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	private static Location fix(int n) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30 + n);
		location.setLongitude(120);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
