/*
 * Shows a CityPicker at the bottom of the window and returns the chosen province, city and county
 * to the caller under "obj" with RESULT_OK, then finishes.
 */
package com.solbeno.yf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.solbeno.yf.select.CityPicker;
import com.solbeno.yf.shangcheng.R;

public class ThreeSelectActivity extends Activity {

	private CityPicker cityPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.three_select);
		// Places the window at the bottom of the screen.
		getWindow().setGravity(Gravity.BOTTOM);

		cityPicker = findViewById(R.id.citypicker);

	}

	/**
	 * Takes a View argument, the signature of a click handler, and reads the picker's three
	 * current selections.
	 */
	public void butt(View v) {
		Intent i = new Intent();
		// For example, selections A, B and C become "A/B/C".
		i.putExtra(
				"obj",
				cityPicker.getProvince_string() + "/"
						+ cityPicker.getCity_string() + "/"
						+ cityPicker.getCounty_string());
		// "obj" holds province, city and county joined with "/".
		setResult(RESULT_OK, i);

		finish();
	}

}
