/*
 * Tests the picture page, which groups the user's pictures by folder and labels the root with its
 * own name. Each group shows its count and first picture, and tapping a group opens its pictures
 * in ClassifyPicItemActivity. Files are made directly in the server's storage for i6user. put()
 * also wipes the device's local download and thumbnail copies under the same top folder, so each
 * run loads afresh. picture() then writes real PNG data, giving thumbnails a known size.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.standin.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
	private final Device device = new Device();

	@Test
	public void theFoldersWithPicturesShowWithTheirCountsAndFirstPicture() throws IOException {
		user("/i6a.jpg", "/i6_pics/", "/i6_pics/b.png", "/i6_pics/c.GIF", "/i6docs/", "/i6docs/x.txt");
		picture("/i6a.jpg", 40, 30);
		picture("/i6_pics/b.png", 20, 10);
		device.tap(R.id.ll_classify);
		// Only pictures count, with the extension in any case. i6a.jpg gives the root 1, and b.png
		// with c.GIF give i6_pics 2. i6docs holds none and gets no cell.
		assertEquals("[我的网盘(1), i6_pics(2)]", cells(R.id.gv_picture).toString());
		assertEquals(View.GONE, device.leaf().findViewById(R.id.ll_no_picture).getVisibility());
		// Thumbnails load in the background, so the test waits until both cells show the written
		// sizes; i6_pics shows b.png at 20x10.
		device.until(() -> "40x30 20x10".equals(size(R.id.gv_picture, 0, R.id.iv_picture) + " " + size(R.id.gv_picture, 1, R.id.iv_picture)));
	}

	@Test
	public void withNoPicturesOrNoServerThePageSaysSo() throws IOException {
		user("/i6docs/", "/i6docs/x.txt");
		device.tap(R.id.ll_classify);
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ll_no_picture).getVisibility());
		assertEquals(View.GONE, device.leaf().findViewById(R.id.gv_picture).getVisibility());
		put("/i6docs/y.png");
		// Switching tabs away and back reloads the page, which picks up each server change.
		device.tap(R.id.ll_my_disk);
		device.tap(R.id.ll_classify);
		assertEquals("[i6docs(1)]", cells(R.id.gv_picture).toString());
		Server.get().file("i6user", "/i6docs/y.png").delete();
		device.tap(R.id.ll_my_disk);
		device.tap(R.id.ll_classify);
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ll_no_picture).getVisibility());
		put("/i6docs/y.png");
		device.tap(R.id.ll_my_disk);
		device.tap(R.id.ll_classify);
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.gv_picture).getVisibility());
		// After logout the listing fails, and the error view shows instead of the no-picture view.
		Netstorage.GetInstance().Logout("i6user", 1);
		device.tap(R.id.ll_my_disk);
		device.tap(R.id.ll_classify);
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ll_picture_error).getVisibility());
	}

	@Test
	public void aFolderShowsItsPicturesAndBackReturns() throws IOException {
		user("/i6_pics/", "/i6_pics/b.png", "/i6_pics/c.jpg", "/i6_pics/d.mp3");
		picture("/i6_pics/b.png", 20, 10);
		picture("/i6_pics/c.jpg", 40, 30);
		device.tap(R.id.ll_classify);
		// d.mp3 is not a picture, so the folder counts 2.
		tapCell("i6_pics(2)");
		assertTrue(device.leaf() instanceof ClassifyPicItemActivity);
		assertEquals("i6_pics（2）", ((TextView) device.leaf().findViewById(R.id.tv_classify_pic_title)).getText().toString());
		// The page's menu is hidden while a folder is open and shown again after Back.
		assertEquals(View.GONE, classify().findViewById(R.id.ll_classify_memu).getVisibility());
		device.until(() -> "20x10 40x30".equals(size(R.id.gv_classify_picture, 0, R.id.iv_classify_pic_item) + " " + size(R.id.gv_classify_picture, 1, R.id.iv_classify_pic_item)));
		// e.bmp is made through the library as the logged-in user. The pull then counts 3, so .bmp
		// counts too.
		Netstorage.GetInstance().NSCreateFile("/i6_pics", "e.bmp", false);
		device.pull(R.id.gv_classify_picture);
		assertEquals(3, grid(R.id.gv_classify_picture).getCount());
		device.back();
		assertTrue(device.leaf() instanceof PictureActivity);
		assertEquals("[i6_pics(3)]", cells(R.id.gv_picture).toString());
		assertEquals(View.VISIBLE, classify().findViewById(R.id.ll_classify_memu).getVisibility());
	}

	/** The user i6user registers; the disk holds these files, empty ("/a/" is a folder), put there from another client. */
	private void user(String... paths) throws IOException {
		device.register("i6user", "secret1", "i6user@example.com");
		put(paths);
	}

	/** Files (empty) and folders ("/a/") of i6user's disk, put there from another client; the device has no copies. */
	static void put(String... paths) throws IOException {
		for (String p : paths) {
			File f = Server.get().file("i6user", p);
			f.getParentFile().mkdirs();
			// A trailing slash means a folder. Creation fails if the entry already exists, which
			// stops the test with the path.
			if (p.endsWith("/") ? !f.mkdir() : !f.createNewFile()) {
				throw new AssertionError(p);
			}
			// The top-level entry of the path: "/i6_pics/b.png" gives "/i6_pics", while "/i6a.jpg"
			// stays whole.
			String top = p.indexOf('/', 1) < 0 ? p : p.substring(0, p.indexOf('/', 1));
			wipe(new File("/sdcard/99download" + top));
			wipe(new File("/mnt/sdcard/99pan/PictureCache" + top));
		}
	}

	/** A picture of this size at a path of the user's disk. */
	static void picture(String path, int width, int height) throws IOException {
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", Server.get().file("i6user", path));
	}

	/** Local copies and thumbnails of the device's earlier runs. */
	static void wipe(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			wipe(children[i]);
		}
		f.delete();
	}

	private Activity classify() {
		// The top activity is an ActivityGroup; its current child is the picture page.
		return ((ActivityGroup) device.top()).getLocalActivityManager().getCurrentActivity();
	}

	private GridView grid(int id) {
		return (GridView) device.leaf().findViewById(id);
	}

	private List<String> cells(int id) {
		List<String> labels = new ArrayList<>();
		// Only child views already laid out are read, so cells off screen are not counted.
		for (int i = 0; i < grid(id).getChildCount(); i++) {
			labels.add(((TextView) grid(id).getChildAt(i).findViewById(R.id.tv_picture)).getText().toString());
		}
		return labels;
	}

	/** The size of the picture a cell shows. */
	private String size(int grid, int cell, int image) {
		Bitmap b = ((BitmapDrawable) ((ImageView) grid(grid).getChildAt(cell).findViewById(image)).getDrawable()).getBitmap();
		// Null while the cell has no bitmap yet, so the polling in the tests keeps waiting.
		return b == null ? null : b.getWidth() + "x" + b.getHeight();
	}

	private void tapCell(String label) {
		GridView grid = grid(R.id.gv_picture);
		int i = cells(R.id.gv_picture).indexOf(label);
		// The label's index serves as both position and id, and settle lets the opened page start.
		grid.performItemClick(grid.getChildAt(i), i, i);
		device.settle();
	}}
