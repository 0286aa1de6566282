package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.freeware.GalleryMain;
import com.melvilor.disk99.standin.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowserActivityTest {
	/**
	 * JUnit builds a new test instance for every test method, so each test gets its own Device
	 * through this field.
	 */
	private final Device device = new Device();

	@Test
	public void aPictureDownloadsWithProgressPausesContinuesShowsAndOpens() throws IOException {
		// Index 0 is the large 640x640 noise image, so its download runs long enough for progress,
		// pause and continue to be seen.
		view(0, "a.png", "b.png");
		assertEquals("a.png 1/2", shown());
		assertEquals(View.VISIBLE, device.top().findViewById(R.id.pb_picture_download).getVisibility());
		// The pattern accepts only 1% to 99%, so the wait ends while the download is partway,
		// never at 0% or 100%.
		device.until(() -> text(R.id.tv_progress_size).matches("[1-9][0-9]?%"));
		device.touch(device.top().findViewById(R.id.ll_load_pause));
		// Continue becomes enabled only once the pause has taken effect, so the test waits for it
		// instead of checking at once.
		device.until(() -> device.top().findViewById(R.id.ll_load_continue).isEnabled());
		assertTrue(!device.top().findViewById(R.id.ll_load_pause).isEnabled());
		device.touch(device.top().findViewById(R.id.ll_load_continue));
		device.until(() -> ShadowToast.showedToast("a.png下载成功"));
		ImageView picture = (ImageView) device.top().findViewById(R.id.iv_load_pictureShow);
		assertEquals(View.VISIBLE, picture.getVisibility());
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// Width is compared with height through strings so that a failure prints both sizes; it
		// passes only for a square bitmap, as the 640x640 source is.
		assertEquals(bitmap.getWidth() + "x" + bitmap.getWidth(), bitmap.getWidth() + "x" + bitmap.getHeight());
		assertEquals(View.VISIBLE, device.top().findViewById(R.id.ll_picture_downloaded).getVisibility());
		device.tap(picture);
		// The gallery screen receives the local path under the download folder, not the server
		// path.
		assertEquals("/sdcard/99download/i6trip/a.png", device.top(GalleryMain.class).getIntent().getStringExtra(Constant.PIC_FILE));
	}

	@Test
	public void theViewerPagesThroughTheFolder() throws IOException {
		// Starting at the middle picture lets the test reach both ends.
		view(1, "a.jpg", "b.jpg", "c.jpg");
		assertEquals("b.jpg 2/3", shown());
		fling(-1);
		assertEquals("c.jpg 3/3", shown());
		fling(-1);
		// At the last picture a further swipe only shows a toast, and the position stays at 3/3.
		assertEquals("已滑动至最后一张！", device.toast());
		assertEquals("c.jpg 3/3", shown());
		fling(1);
		fling(1);
		assertEquals("a.jpg 1/3", shown());
		fling(1);
		assertEquals("已滑动至第一张！", device.toast());
		// Offline, the back button still leaves the viewer.
		Server.get().stop();
		// Settling lets the app see that the server is gone before back is tapped.
		device.settle();
		device.tap(device.top().findViewById(R.id.iv_picture_browser_back));
		assertTrue(!(device.top() instanceof PictureBrowserActivity));
		// The server is started again so that it is running when this test ends.
		Server.get().start();
	}

	@Test
	public void thePictureShownIsRenamedDeletedOrShared() throws IOException {
		view(2, "a.jpg", "b.jpg", "c.jpg");
		// Rename waits for the download to finish, which the success toast marks.
		device.until(() -> ShadowToast.showedToast("c.jpg下载成功"));
		device.touch(device.top().findViewById(R.id.ll_rename));
		AlertDialog dialog = (AlertDialog) device.dialog();
		((EditText) dialog.findViewById(R.id.file_name)).setText("c2");
		// The typed name has no extension, and the shown name keeps .jpg.
		device.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("重命名成功", device.toast());
		assertEquals("c2.jpg 3/3", shown());
		device.touch(device.top().findViewById(R.id.ll_share));
		// The share screen gets the server path with the new name, so the rename reached the
		// server.
		assertEquals("/i6trip/c2.jpg", ((FileInfo) device.top(ShareFileActivity.class).getIntent().getSerializableExtra("Share_File_Info")).jniPath);
		device.back();
		// Deleting the third of three pictures moves the viewer back to the previous one, now 2/2.
		delete();
		assertEquals("b.jpg 2/2", shown());
		// Swiping right reaches a.jpg; deleting it leaves b.jpg as 1/1.
		fling(1);
		delete();
		assertEquals("b.jpg 1/1", shown());
		// The server listing confirms that only b.jpg is left.
		assertEquals("[b.jpg]", server("/i6trip"));
		// Deleting the last picture closes the viewer, and the folder grid's title shows a count
		// of 0.
		delete();
		assertTrue(device.leaf() instanceof ClassifyPicItemActivity);
		assertEquals("i6trip（0）", ((TextView) device.leaf().findViewById(R.id.tv_classify_pic_title)).getText().toString());
	}

	/** The picture went from the server after the grid was read: its download cannot start. */
	@Test
	public void aPictureThatCannotBeDownloadedShowsTheFailure() throws IOException {
		// The runnable deletes a.jpg on the server after the folder grid has loaded but before the
		// picture is tapped.
		view(0, () -> Netstorage.GetInstance().NSDeleteFile("/i6trip/a.jpg", 0), "a.jpg", "b.jpg");
		device.until(() -> ShadowToast.showedToast("a.jpg目标不存在"));
		// After the failure the downloading panel and the progress bar hide and the downloaded
		// panel shows.
		assertEquals(View.INVISIBLE, device.top().findViewById(R.id.ll_picture_downloading).getVisibility());
		assertEquals(View.VISIBLE, device.top().findViewById(R.id.ll_picture_downloaded).getVisibility());
		assertEquals(View.INVISIBLE, device.top().findViewById(R.id.pb_picture_download).getVisibility());
	}

	/** The picture's copy on the phone and on the server went as its download ended: the viewer does not show it. */
	@Test
	public void aPictureGoneAsItsDownloadEndsIsNotShown() throws Exception {
		view(0, "a.png", "b.png");
		File local = new File("/sdcard/99download/i6trip/a.png");
		// Polls at most 6000 times, 10 ms apart (about a minute), for the downloaded file to
		// appear.
		for (int i = 0; i < 6000 && !local.exists(); i++) {
			Thread.sleep(10);
		}
		// Both copies are removed just as the download lands, before the app shows the picture.
		local.delete();
		Server.get().file("i6user", "/i6trip/a.png").delete();
		device.until(() -> ShadowToast.showedToast("a.png下载成功"));
		// The success toast still shows, but the image view stays invisible.
		assertEquals(View.INVISIBLE, device.top().findViewById(R.id.iv_load_pictureShow).getVisibility());
	}

	private void view(int pos, String... pictures) throws IOException {
		view(pos, () -> { }, pictures);
	}

	/**
	 * The user i6user has these pictures in /i6trip (the first a large one), put there from another
	 * client; something may happen on the server; then the picture at pos is tapped in the folder's grid.
	 */
	private void view(int pos, Runnable meanwhile, String... pictures) throws IOException {
		// The user's session comes from this registration; the folders below are then cleared and
		// seeded.
		device.register("i6user", "secret1", "i6user@example.com");
		// Local download and cache folders are wiped so no copy from an earlier test can stand in
		// for the download.
		PictureActivityTest.wipe(new File("/sdcard/99download/i6trip"));
		PictureActivityTest.wipe(new File("/mnt/sdcard/99pan/PictureCache/i6trip"));
		Server.get().file("i6user", "/i6trip").mkdirs();
		// The fixed seed makes the noise image the same on every run.
		Random random = new Random(6);
		for (String p : pictures) {
			// Only the first name gets 640x640 random pixels, which keeps its PNG large; the
			// others are 40x30 and left black, so they are tiny. The == test matches the first
			// array element itself.
			BufferedImage image = new BufferedImage(p == pictures[0] ? 640 : 40, p == pictures[0] ? 640 : 30, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; p == pictures[0] && x < 640; x++) {
				for (int y = 0; y < 640; y++) {
					image.setRGB(x, y, random.nextInt());
				}
			}
			// The file is written straight into the server's store, as if another client had
			// uploaded it.
			ImageIO.write(image, "png", Server.get().file("i6user", "/i6trip/" + p));
		}
		device.tap(R.id.ll_classify);
		GridView folders = (GridView) device.leaf().findViewById(R.id.gv_picture);
		// Taps the first folder cell; the seeded folder is expected there.
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		device.settle();
		// The runnable runs after the folder's grid has settled and before a picture is tapped.
		meanwhile.run();
		GridView grid = (GridView) device.leaf().findViewById(R.id.gv_classify_picture);
		// performItemClick needs the cell's view at pos to be laid out already.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		device.settle();
		// Ends with the viewer expected as the top screen.
		device.top(PictureBrowserActivity.class);
	}

	private String shown() {
		// Joins the name and position with a space, e.g. "b.jpg 2/3".
		return text(R.id.tv_picture_name) + " " + text(R.id.tv_picture_pos);
	}

	private String text(int id) {
		return ((TextView) device.top().findViewById(id)).getText().toString();
	}

	private static String server(String folder) {
		ArrayList<String> names = new ArrayList<>();
		// NSReadDir fills names through the library, and its return code is not checked.
		Netstorage.GetInstance().NSReadDir(folder, names, 0);
		// Sorting makes the result independent of the server's listing order, e.g. "[b.jpg]".
		Collections.sort(names);
		return names.toString();
	}

	private void delete() {
		// Deleting takes two steps: the toolbar control opens a popup, and its OK button confirms.
		device.touch(device.top().findViewById(R.id.ll_delete));
		device.tap(device.popup().findViewById(R.id.menu_delOk));
	}

	/** A finger swipes across the picture: -1 to the left (next), 1 to the right (previous). */
	private void fling(int direction) {
		// Sending events to the decor view lets whichever view in the window handles swipes
		// receive them.
		View v = device.top().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// A left swipe goes from x 300 to 50 and a right swipe from 50 to 300, both at y 200, so
		// either way the finger moves 250 pixels.
		float from = direction < 0 ? 300 : 50;
		float to = direction < 0 ? 50 : 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		// A move at the midpoint, 10 ms after down and 10 ms before up, gives the gesture a path
		// and a speed.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 200, 0));
		// Settling lets the page change and any edge toast post before the caller checks.
		device.settle();
	}}
