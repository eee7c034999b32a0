/*
 * Checks ThreeSelectActivity's province, city and county wheels against the bundled city data.
 * Scrolling is imitated by setting a wheel's value and then calling its change listener. The
 * result is the "obj" extra, the three names joined by slashes, which butt(null) sets along with
 * RESULT_OK.
 */
package com.solbeno.yf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.NumberPicker;

import com.solbeno.yf.shangcheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreeSelectActivityTest {

	/** Turns a wheel as a user's scroll does: a new value, then the change listener if the wheel has one. */
	private static void scroll(ThreeSelectActivity activity, int id, int value) {
		NumberPicker picker = activity.findViewById(id);
		int old = picker.getValue();
		// setValue does not fire the change listener, so it is called by hand below, as a user's
		// scroll would.
		picker.setValue(value);
		NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
		// The county wheel has no change listener, so the null check is needed.
		if (listener != null) {
			listener.onValueChange(picker, old, value);
		}
	}

	private static String confirm(ThreeSelectActivity activity) {
		activity.butt(null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("obj");
	}

	@Test
	public void returnsChosenProvinceCityAndCounty() {
		ThreeSelectActivity activity = Robolectric.setupActivity(ThreeSelectActivity.class);
		// The city is turned before the province. The province change refills the cities and
		// resets both lower wheels to index 0, so that city scroll is lost and the result uses the
		// new province's first city.
		scroll(activity, R.id.city, 1);
		scroll(activity, R.id.province, 1);
		scroll(activity, R.id.couny, 1);
		assertEquals("浙江省/杭州市/上城区", confirm(activity));
	}

	@Test
	public void untouchedWheelsReturnFirstEntries() {
		// Every wheel stays at index 0 after setup.
		assertEquals("广东省/广州市/天河区", confirm(Robolectric.setupActivity(ThreeSelectActivity.class)));
	}

	@Test
	public void newCityRefillsCounties() {
		ThreeSelectActivity activity = Robolectric.setupActivity(ThreeSelectActivity.class);
		// Changing the city refills the counties, so index 1 of the county wheel is read from the
		// new city's list.
		scroll(activity, R.id.city, 1);
		scroll(activity, R.id.couny, 1);
		assertEquals("广东省/深圳市/南山区", confirm(activity));
	}
}
