/*
 * Declares an activity with no members, so only inherited Activity behavior runs.
 */
package com.solbeno.yf.activity;

import android.app.Activity;

public class ErWeiMaShengCheng extends Activity {
}
