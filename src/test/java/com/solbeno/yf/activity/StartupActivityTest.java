/*
 * Drives StartupActivity, the launcher activity, through its splash and location steps. The splash
 * is treated as over after 1.6 s of main-looper time. A GPS fix is then fed through the shadow
 * LocationManager, with the LocationClient's Geocoder primed to answer a chosen city and postal
 * code. With a city code, the fix is stored in SessionManager and DApplication, Test1Acitivity
 * opens and the splash finishes. With no network, a toast shows and no client is created. A fix
 * without a city code keeps the splash.
 */
package com.solbeno.yf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.solbeno.yf.util.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	private StartupActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Confirms the manifest's launcher entry is StartupActivity before the activity is built
		// from that intent.
		assertEquals(StartupActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
	}

	private static void endAnimation() {
		// Advances the paused main looper by 1.6 s so that delayed splash work runs before any fix
		// is fed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	/** Feeds a GPS fix whose Geocoder address has the given city and postal code. */
	private static void fix(StartupActivity activity, String city, String cityCode) throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setPostalCode(cityCode);
		// The Geocoder is private to LocationClient, so reflection reaches it. This needs
		// mLocationClient to exist, which it does only after the splash has ended.
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(activity.mLocationClient))
				.setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.25);
		location.setLongitude(120.17);
		// An accuracy of 12 is expected to come back as SessionManager's radius.
		location.setAccuracy(12);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// The client listens on the main looper, so the fix reaches the activity only when the
		// looper idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fixAfterSplashOpensNextScreen() throws Exception {
		StartupActivity activity = launch();
		endAnimation();
		fix(activity, "杭州市", "179");

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Test1Acitivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("179", DApplication.getApplication().getCityid());
		assertEquals("杭州市", SessionManager.getInstance().getCity());
		assertEquals(30.25, SessionManager.getInstance().getLat(), 1e-9);
		assertEquals(12f, SessionManager.getInstance().getRadious(), 1e-6);
	}

	@Test
	public void noNetworkShowsToastAndStays() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		StartupActivity activity = launch();
		endAnimation();

		assertEquals("请先连接网络", ShadowToast.getTextOfLatestToast());
		// No location client is ever created when there is no network.
		assertNull(activity.mLocationClient);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fixWithoutCityCodeKeepsSplash() throws Exception {
		StartupActivity activity = launch();
		endAnimation();
		// A null postal code gives a null city code, and the activity then neither navigates nor
		// finishes.
		fix(activity, "杭州市", null);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
