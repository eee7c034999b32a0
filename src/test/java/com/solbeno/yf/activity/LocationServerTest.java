/*
 * Drives LocationServer through Robolectric's paused main looper and shadow LocationManager. Every
 * start passes frequency 1000, delay 1 and a count as string extras. Results are read back as
 * broadcasts whose action is the service's class name. The tests check four things: no listener
 * exists before the delay; only count fixes are broadcast, after which updates stop; a new start
 * restarts the counting; and a null restart intent stops the service.
 */
package com.solbeno.yf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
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
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	private Intent start(String count) {
		return new Intent(app, LocationServer.class)
				.putExtra("frequency", "1000").putExtra("count", count).putExtra("delay", "1");
	}

	@Test
	public void broadcastsCountFixesAfterDelay() {
		Robolectric.buildService(LocationServer.class, start("2")).create().startCommand(0, 1);

		// At 900 ms the delay of "1" has not yet passed, so no location listener may be
		// registered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		// 1100 ms have now passed in total, so the listener is expected to be in place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Three fixes with latitudes 31, 32 and 33 arrive a second apart. With count 2, only the
		// first two may be broadcast.
		for (int i = 1; i <= 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			shadowOf(manager).simulateLocation(fix(i));
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> lls = new ArrayList<String>();
		for (Intent i : broadcasts()) {
			lls.add(i.getStringExtra("ll"));
		}
		// The "ll" extra joins latitude and longitude as Double strings with a "?" between them.
		assertEquals(List.of("31.0?120.0", "32.0?120.0"), lls);
	}

	@Test
	public void newStartReplacesClientAndCountsAfresh() {
		ServiceController<LocationServer> controller = Robolectric
				.buildService(LocationServer.class, start("2")).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		shadowOf(manager).simulateLocation(fix(1));
		// The same service instance gets a second start with count 1 and startId 2.
		controller.withIntent(start("1")).startCommand(0, 2);
		// The new client gets the last fix at once, which reaches its count of 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// Reaching the new count of 1 must also unregister the location listener.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		// Two broadcasts in all: fix(1) for the first client, then that same fix replayed to the
		// second.
		assertEquals(2, broadcasts().size());
	}

	@Test
	public void destroyBeforeDelayAndRestartWithoutIntentStopQuietly() {
		ServiceController<LocationServer> controller = Robolectric
				.buildService(LocationServer.class, start("1")).create().startCommand(0, 1);
		// The delay is still pending here, and a null intent must still give START_NOT_STICKY and
		// stopSelf.
		assertEquals(Service.START_NOT_STICKY, controller.get().onStartCommand(null, 0, 2));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		// Destroying while the delayed start has not run must not throw.
		controller.destroy();
	}

	private static List<Intent> broadcasts() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The app may send other broadcasts, so only those with this action are counted.
			if ("com.solbeno.yf.activity.LocationServer".equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	private static Location fix(int n) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Latitude 30 + n lets each broadcast be matched to the fix that caused it: fix(1) becomes
		// 31.0.
		location.setLatitude(30 + n);
		location.setLongitude(120);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
