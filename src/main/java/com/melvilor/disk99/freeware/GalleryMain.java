/*
 * Full-screen activity that shows one picture, whose path arrives in the intent extra
 * PICTURE_FILE, in a gallery and lets the user resize it with a two-finger pinch. onCreate stores
 * the display size in static fields and decodes the bitmap through BitMapUtil at that size. It
 * then either installs a single-image adapter or shows a toast when decoding returns null. onTouch
 * keeps the pinch state in instance fields: a second finger sets the starting distance, each move
 * grows or shrinks the selected view's layout size, and lifting a finger ends scaling.
 */
package com.melvilor.disk99.freeware;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.melvilor.disk99.R;

public class GalleryMain extends Activity implements View.OnTouchListener {
	private GalleryPictureScan gallery;
	/**
	 * Set in onCreate from the default display; being static, they hold the values from the most
	 * recently created instance.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * beforeLenght is the finger distance at the last applied resize; afterLenght is the latest
	 * measured distance.
	 */
	float beforeLenght = 0.0f;
	float afterLenght = 0.0f;
	boolean isScale = false;
	/**
	 * Accumulated scale factor, where 1.0 means unscaled.
	 */
	float currentScale = 1.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, or the framework throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.main_scanpicture);
		gallery = (GalleryPictureScan) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setOnTouchListener(this);
		gallery.setOnItemSelectedListener(new GalleryChangeListener());
		// The display size is read before decoding because it bounds the bitmap requested from
		// BitMapUtil.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		String strPath=this.getIntent().getStringExtra("PICTURE_FILE");
		
		Bitmap img=BitMapUtil.getBitmap(strPath, screenWidth, screenHeight);
		if(img==null){
			Toast.makeText(GalleryMain.this, "图片内容已损坏，无法打开",  Toast.LENGTH_SHORT).show();
		}else{		
		  gallery.setAdapter(new GalleryAdapter(GalleryMain.this,img));
		}
	}

	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Selecting any item resets the pinch state, so the newly shown view starts unscaled.
			currentScale = 1.0f;
			isScale = false;
			beforeLenght = 0.0f;
			afterLenght = 0.0f;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			// Two fingers 5 px or less apart do not start scaling.
			if (beforeLenght > 5f) {
				isScale = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A picture that failed to decode leaves the gallery empty, with no view to scale.
			if (isScale && gallery.getSelectedView() != null) {
				afterLenght = spacing(event);
				if (afterLenght < 5)
					break;
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					break;
				}
				// Gaps of 5 px or less leave beforeLenght unchanged, so small movements add up
				// until they pass the threshold.
				if (Math.abs(gapLenght) > 5f) {
					// For example, fingers moving from 200 to 285.4 px apart give a gap of 85.4
					// and a scaleRate of 0.1, so currentScale goes from 1.0 to 1.1 and the layout
					// becomes 528 by 939; a negative gap shrinks the view the same way.
					float scaleRate = gapLenght / 854;
					Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale + scaleRate, currentScale, currentScale + scaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					myAnimation_Scale.setDuration(100);
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);
					currentScale += scaleRate;
					gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int) (480 * currentScale), (int) (854 * currentScale)));

					// Moving the baseline forward makes the next gap measure only the new
					// movement.
					beforeLenght = afterLenght;
				}
				// any non-zero change in finger distance consumes the event
				ret = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger stops scaling, so the next second-finger touch must measure a
			// fresh starting distance.
			isScale = false;
			break;
		}
		return ret;
	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Only called once a second pointer is down (at ACTION_POINTER_DOWN, or during a move
		// while isScale is set), so index 1 exists.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
}
