/*
 * Launches the app through a Device, saves each screen as the device reports leaving it, and saves
 * the screen still on top at the end. Each screen's window is drawn into a bitmap and written as a
 * numbered PNG.
 */
package com.melvilor.disk99;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android would, from the launcher, follows each screen it opens and saves a PNG of
 * each under target/screens/. No test: it asserts nothing. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private int count = 0;

	@Test
	public void start() {
		Device device = new Device();
		// Set before launch so the hook is in place for every screen the device leaves, the first
		// one included.
		device.onLeave = this::save;
		device.launch();
		// The last screen is never left, so it is saved here; save does nothing if no activity is
		// on top.
		save(device.top());
	}

	private void save(Activity a) {
		if (a == null) {
			return;
		}
		// count is incremented first, so files run 01-<Activity>, 02-<Activity> and so on, and
		// they sort in the order shown.
		String name = String.format("%02d-%s", ++count, a.getClass().getSimpleName());
		System.out.println("screen: " + name);
		View decor = a.getWindow().getDecorView();
		// A decor view that has not been laid out reports 0, so 480 by 800 is used to give
		// createBitmap a positive size.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
