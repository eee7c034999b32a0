/*
 * Hosts a SignView drawing area with save and clear buttons. Save writes the drawing as a
 * timestamped PNG in the public Pictures directory when external storage is mounted. It returns
 * the path to the caller under "picture" with RESULT_OK and then finishes. Clear empties the view,
 * and the exit menu item ends the process.
 */
package com.solbeno.yf.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solbeno.yf.shangcheng.R;
import com.solbeno.yf.view.SignView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

/**
 * 手写签名页面
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
// android 2.2 targetapi
// 8
public class SignActivity extends Activity implements View.OnClickListener {

	private SignView view;
	/**
	 * Screen size in pixels, stored in static fields and overwritten on each onCreate.
	 */
	public static int screenW;
	public static int screenH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		screenH = getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.qianming);
		// onClick uses view for both saving and clearing, so it must come from this layout.
		view = findViewById(R.id.mainView1);
		findViewById(R.id.iv_btn_save).setOnClickListener(this);
		findViewById(R.id.iv_btn_clear).setOnClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Exit finishes the activity and then ends the whole process with System.exit(0).
		switch (item.getItemId()) {
		case R.id.mi_exit:
			finish();
			System.exit(0);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onClick(View v) {
		// The button id selects the action; other ids do nothing.
		switch (v.getId()) {
		case R.id.iv_btn_save:
			String fileName = null;
			try {
				// 判断是否SD卡,true表示准备好
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// 获取公共图片目录
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

					// 在存储卡中创建文件夹
					path.mkdirs();

					// 使用当前时间命名
					Calendar c = Calendar.getInstance();
					// Fields after the year take two digits each and Calendar.MONTH is zero-based,
					// e.g. January 5 at 10:03:07 adds "00", "05", "10", "03", "07" after the year.
					fileName = String.format("%d%02d%02d%02d%02d%02d.png",
							c.get(Calendar.YEAR),
							c.get(Calendar.MONTH),
							c.get(Calendar.DATE),
							c.get(Calendar.HOUR_OF_DAY),
							c.get(Calendar.MINUTE),
							c.get(Calendar.SECOND));
					// saveToFile may throw FileNotFoundException. The catch then shows the failure
					// toast, and the activity stays open without a result.
					fileName = path.getPath() + "/" + fileName;
					// 写入到创建好的文件中去
					view.saveToFile(fileName);
					Intent i = new Intent();
					i.putExtra("picture", fileName);
					// The caller receives the absolute PNG path under "picture".
					setResult(Activity.RESULT_OK,i);
					Toast.makeText(this, "保存成功！\n" + "文件保存在：" + fileName,
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, "SD卡未准备好！", Toast.LENGTH_SHORT).show();
				}

			} catch (FileNotFoundException e) {
				Toast.makeText(this, "保存失败！\n" + e, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.iv_btn_clear:
			view.clear();
			break;
		}
	}
}
