package com.solbeno.yf.activity;

import android.app.Activity;

/**
 * The screen that the splash opens once the location is known.
 */
public class Test1Acitivity extends Activity {
}
