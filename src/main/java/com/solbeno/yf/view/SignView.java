/*
 * Draws finger strokes into an offscreen bitmap sized from SignActivity's static screen size.
 * onDraw only copies that bitmap, so ink stays across redraws without replaying paths. A down
 * event starts a new path. Each move extends the path and draws all of it again onto the bitmap.
 * clear whitens the bitmap, and saveToFile writes it out as a PNG.
 */
package com.solbeno.yf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solbeno.yf.activity.SignActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板: the finger draws strokes onto a screen-sized bitmap.
 */
public class SignView extends View {
	private final Bitmap bitmap;
	private final Canvas canvas;
	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SignActivity.screenW and screenH must be positive before this view is inflated, because
		// createBitmap throws on a zero width or height.
		bitmap = Bitmap.createBitmap(SignActivity.screenW, SignActivity.screenH,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		bitmap.eraseColor(Color.WHITE);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			// Drawing onto the bitmap's canvas, not the one onDraw receives, is what keeps the
			// stroke after the path is reset.
			canvas.drawPath(path, paint);
			invalidate();
			break;
		}
		// Returning true for every action, including DOWN, keeps the MOVE events of the same
		// gesture coming to this view.
		return true;
	}

	public void clear() {
		path.reset();
		bitmap.eraseColor(Color.WHITE);
		invalidate();
	}

	public void saveToFile(String fileName) throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(fileName);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
