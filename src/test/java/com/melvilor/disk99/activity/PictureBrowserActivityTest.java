package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.entity.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowserActivityTest {
	private final Device device = new Device();

	@Test
	public void theViewerPagesThroughTheFolder() {
		view(1, "a.jpg", "b.jpg", "c.jpg");
		assertEquals("b.jpg 2/3", shown());
		fling(-1);
		assertEquals("c.jpg 3/3", shown());
		fling(-1);
		assertEquals("已滑动至最后一张！", device.toast());
		assertEquals("c.jpg 3/3", shown());
		fling(1);
		fling(1);
		assertEquals("a.jpg 1/3", shown());
		fling(1);
		assertEquals("已滑动至第一张！", device.toast());
	}

	@Test
	public void thePictureShownIsRenamedDeletedOrShared() {
		view(2, "a.jpg", "b.jpg", "c.jpg");
		touch(R.id.ll_rename);
		AlertDialog dialog = (AlertDialog) device.dialog();
		((EditText) dialog.findViewById(R.id.file_name)).setText("c2");
		device.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("重命名成功", device.toast());
		assertEquals("c2.jpg 3/3", shown());
		touch(R.id.ll_share);
		assertEquals("/trip/c2.jpg", ((FileInfo) device.top(ShareFileActivity.class).getIntent().getSerializableExtra("Share_File_Info")).jniPath);
		device.back();
		delete();
		assertEquals("b.jpg 2/2", shown());
		fling(1);
		delete();
		assertEquals("b.jpg 1/1", shown());
		assertEquals("[b.jpg]", server("/trip"));
		delete();
		assertTrue(device.leaf() instanceof ClassifyPicItemActivity);
		assertEquals("trip（0）", ((TextView) device.leaf().findViewById(R.id.tv_classify_pic_title)).getText().toString());
	}

	/** The picture went from the server after the grid was read: its download cannot start. */
	@Test
	public void aPictureThatCannotBeDownloadedShowsTheFailure() {
		view(0, () -> Netstorage.GetInstance().NSDeleteFile("/trip/a.jpg", 0), "a.jpg", "b.jpg");
		device.until(() -> "a.jpg下载失败".equals(device.toast()));
		assertEquals(View.INVISIBLE, device.top().findViewById(R.id.ll_picture_downloading).getVisibility());
		assertEquals(View.VISIBLE, device.top().findViewById(R.id.ll_picture_downloaded).getVisibility());
		assertEquals(View.INVISIBLE, device.top().findViewById(R.id.pb_picture_download).getVisibility());
	}

	/** alice has these pictures in /trip and opens the one at pos from the folder's grid. */
	private void view(int pos, String... pictures) {
		view(pos, () -> { }, pictures);
	}

	/** As view, with something happening on the server before the picture is tapped. */
	private void view(int pos, Runnable meanwhile, String... pictures) {
		device.register("alice", "secret1", "alice@example.com");
		Netstorage.GetInstance().NSCreateFile("/", "trip", true);
		for (String p : pictures) {
			Netstorage.GetInstance().NSCreateFile("/trip", p, false);
		}
		device.tap(R.id.ll_classify);
		GridView folders = (GridView) device.leaf().findViewById(R.id.gv_picture);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		device.settle();
		meanwhile.run();
		GridView grid = (GridView) device.leaf().findViewById(R.id.gv_classify_picture);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		device.settle();
		device.top(PictureBrowserActivity.class);
	}

	private String shown() {
		return text(R.id.tv_picture_name) + " " + text(R.id.tv_picture_pos);
	}

	private String text(int id) {
		return ((TextView) device.top().findViewById(id)).getText().toString();
	}

	private static String server(String folder) {
		ArrayList<String> names = new ArrayList<>();
		Netstorage.GetInstance().NSReadDir(folder, names, 0);
		java.util.Collections.sort(names);
		return names.toString();
	}

	private void delete() {
		touch(R.id.ll_delete);
		device.tap(device.popup().findViewById(R.id.menu_delOk));
	}

	/** A finger swipes across the picture: -1 to the left (next), 1 to the right (previous). */
	private void fling(int direction) {
		View v = device.top().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		float from = direction < 0 ? 300 : 50;
		float to = direction < 0 ? 50 : 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 200, 0));
		device.settle();
	}

	private void touch(int id) {
		View v = device.top().findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		device.settle();
	}
}
