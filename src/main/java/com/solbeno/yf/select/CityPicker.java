/*
 * Builds a province/city/county chooser from three wheels. The whole JSON tree is parsed once in
 * the constructor, and each wheel's names are then read from the current selection of the wheels
 * above it. A province change refills the cities, which in turn refills the counties, and both
 * lower wheels go back to their first entry; a city change refills only the counties. The three
 * String arrays always match what the wheels show, so the getters just index them by each wheel's
 * value.
 */
package com.solbeno.yf.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.solbeno.yf.shangcheng.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * 省市县三级联动: three wheels filled from the raw resource citychina, a JSON object of
 * provinces, each an object of cities, each an array of counties.
 */
public class CityPicker extends LinearLayout {
	private JSONObject china;
	private final NumberPicker provincePicker;
	private final NumberPicker cityPicker;
	private final NumberPicker countyPicker;
	private String[] provinces;
	private String[] cities;
	private String[] counties;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = findViewById(R.id.province);
		cityPicker = findViewById(R.id.city);
		countyPicker = findViewById(R.id.couny);
		InputStream in = getResources().openRawResource(R.raw.citychina);
		try {
			// The \A delimiter makes Scanner return the entire resource as one token. Malformed
			// JSON becomes an unchecked exception, so the view cannot be constructed at all.
			china = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		provinces = names(china);
		fill(provincePicker, provinces);
		// Filling the city wheel also fills the county wheel, so after this line all three wheels
		// show their first entries.
		fillCities();
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillCities();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillCounties();
			}
		});
	}

	public String getProvince_string() {
		return provinces[provincePicker.getValue()];
	}

	public String getCity_string() {
		return cities[cityPicker.getValue()];
	}

	public String getCounty_string() {
		return counties[countyPicker.getValue()];
	}

	private void fillCities() {
		// The key is always one of china's own keys, so optJSONObject finds it here.
		cities = names(china.optJSONObject(getProvince_string()));
		fill(cityPicker, cities);
		fillCounties();
	}

	private void fillCounties() {
		// The county array is looked up from both current selections. The city name always comes
		// from the province just chosen, because fillCities replaces cities before it calls this.
		JSONArray array = china.optJSONObject(getProvince_string()).optJSONArray(getCity_string());
		counties = new String[array.length()];
		for (int i = 0; i < counties.length; i++) {
			counties[i] = array.optString(i);
		}
		fill(countyPicker, counties);
	}

	/**
	 * Wheel order is the order in which the JSONObject iterates its keys.
	 */
	private static String[] names(JSONObject object) {
		List<String> names = new ArrayList<String>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			names.add(keys.next());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * values must not be empty: an empty array gives a max of -1, which NumberPicker rejects.
	 */
	private static void fill(NumberPicker picker, String[] values) {
		// The old displayed array is cleared before the range changes. For example, going from a
		// province with 3 cities to one with 5 raises max from 2 to 4 while the 3-entry array is
		// still attached, and the wheel would then index past its end.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		// Resetting to 0 means the getters return the first entry until the user scrolls.
		picker.setValue(0);
	}
}
