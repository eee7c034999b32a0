/*
 * Smoke test: creating, starting and resuming ErWeiMaShengCheng with a default intent must not
 * make it finish itself.
 */
package com.solbeno.yf.activity;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErWeiMaShengChengTest {

	@Test
	public void opens() {
		assertFalse(Robolectric.setupActivity(ErWeiMaShengCheng.class).isFinishing());
	}
}
