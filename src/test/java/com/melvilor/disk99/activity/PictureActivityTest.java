package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
	private final Device device = new Device();

	@Test
	public void theFoldersWithPicturesShowWithTheirCounts() {
		alice("/a.jpg", "/my_pics/", "/my_pics/b.png", "/my_pics/c.GIF", "/docs/", "/docs/x.txt");
		device.tap(R.id.ll_classify);
		assertEquals("[我的网盘(1), my_pics(2)]", cells(R.id.gv_picture).toString());
		assertEquals(View.GONE, device.leaf().findViewById(R.id.ll_no_picture).getVisibility());
	}

	@Test
	public void withNoPicturesOrNoServerThePageSaysSo() {
		alice("/docs/", "/docs/x.txt");
		device.tap(R.id.ll_classify);
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ll_no_picture).getVisibility());
		assertEquals(View.GONE, device.leaf().findViewById(R.id.gv_picture).getVisibility());
		Netstorage.GetInstance().Logout("alice", 1);
		device.tap(R.id.ll_my_disk);
		device.tap(R.id.ll_classify);
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ll_picture_error).getVisibility());
	}

	@Test
	public void aFolderShowsItsPicturesAndBackReturns() {
		alice("/my_pics/", "/my_pics/b.png", "/my_pics/c.jpg", "/my_pics/d.mp3");
		device.tap(R.id.ll_classify);
		tapCell("my_pics(2)");
		assertTrue(device.leaf() instanceof ClassifyPicItemActivity);
		assertEquals("my_pics（2）", ((TextView) device.leaf().findViewById(R.id.tv_classify_pic_title)).getText().toString());
		assertEquals(View.GONE, classify().findViewById(R.id.ll_classify_memu).getVisibility());
		assertEquals(2, grid(R.id.gv_classify_picture).getCount());
		Netstorage.GetInstance().NSCreateFile("/my_pics", "e.bmp", false);
		pull(grid(R.id.gv_classify_picture));
		assertEquals(3, grid(R.id.gv_classify_picture).getCount());
		device.back();
		assertTrue(device.leaf() instanceof PictureActivity);
		assertEquals("[my_pics(3)]", cells(R.id.gv_picture).toString());
		assertEquals(View.VISIBLE, classify().findViewById(R.id.ll_classify_memu).getVisibility());
	}

	/** alice registers and has these files, empty ("/a/" is a folder). */
	private void alice(String... paths) {
		device.register("alice", "secret1", "alice@example.com");
		for (String p : paths) {
			String path = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
			Netstorage.GetInstance().NSCreateFile(path.substring(0, Math.max(1, path.lastIndexOf('/'))), path.substring(path.lastIndexOf('/') + 1), p.endsWith("/"));
		}
	}

	private Activity classify() {
		return ((ActivityGroup) device.top()).getLocalActivityManager().getCurrentActivity();
	}

	private GridView grid(int id) {
		return (GridView) device.leaf().findViewById(id);
	}

	private List<String> cells(int id) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid(id).getChildCount(); i++) {
			labels.add(((TextView) grid(id).getChildAt(i).findViewById(R.id.tv_picture)).getText().toString());
		}
		return labels;
	}

	private void tapCell(String label) {
		GridView grid = grid(R.id.gv_picture);
		int i = cells(R.id.gv_picture).indexOf(label);
		grid.performItemClick(grid.getChildAt(i), i, i);
		device.settle();
	}

	private void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		device.settle();
	}
}
