/*
 * Runs SignActivity under Robolectric's native graphics mode, so SignView's bitmap really renders.
 * One test draws a stroke, presses save, decodes the saved PNG with ImageIO and counts its dark
 * pixels, then checks that clear leaves none. With unmounted storage, save only shows a toast. The
 * options menu must hold the exit item.
 */
package com.solbeno.yf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.solbeno.yf.shangcheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignActivityTest {

	/** Saves through the save button and counts the dark pixels of the PNG that comes back. */
	private static int saveAndCountInk(SignActivity activity) throws Exception {
		// The saved file's path comes back as the "picture" extra of the result intent, and saving
		// also finishes the activity.
		activity.findViewById(R.id.iv_btn_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		File file = new File(shadowOf(activity).getResultIntent().getStringExtra("picture"));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				file.getParentFile());
		BufferedImage image = ImageIO.read(file);
		int ink = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// getRGB packs ARGB, and & 0xff keeps the blue channel: white (255) is not ink,
				// black (0) is, so anything below 128 counts as dark.
				ink += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
			}
		}
		return ink;
	}

	private static void stroke(View view) {
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp. DOWN at (20,20) and one MOVE to (120,60) draw a
		// single segment about 108 px long and 8 px wide, roughly 860 dark pixels.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 60, 0));
	}

	@Test
	public void savesStrokeAsPngAndClearEmptiesIt() throws Exception {
		// Storage must read as mounted, or save only shows a toast and writes nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SignActivity activity = Robolectric.setupActivity(SignActivity.class);
		stroke(activity.findViewById(R.id.mainView1));
		// The threshold of 50 leaves room for anti-aliased edges that land above 128.
		assertTrue(saveAndCountInk(activity) > 50);

		// A fresh activity is needed because saving finished the first one.
		activity = Robolectric.setupActivity(SignActivity.class);
		stroke(activity.findViewById(R.id.mainView1));
		activity.findViewById(R.id.iv_btn_clear).performClick();
		// clear whitens the whole bitmap, so the saved PNG has no dark pixel at all.
		assertEquals(0, saveAndCountInk(activity));
	}

	@Test
	public void unmountedStorageSetsNoResult() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SignActivity activity = Robolectric.setupActivity(SignActivity.class);
		activity.findViewById(R.id.iv_btn_save).performClick();
		assertEquals("SD卡未准备好！", ShadowToast.getTextOfLatestToast());
		// No result is set and the activity stays open when storage is missing.
		assertNull(shadowOf(activity).getResultIntent());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void menuHoldsExit() {
		SignActivity activity = Robolectric.setupActivity(SignActivity.class);
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.mainView1)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("退出", menu.findItem(R.id.mi_exit).getTitle());
	}
}
