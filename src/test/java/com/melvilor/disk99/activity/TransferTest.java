/*
 * Robolectric tests of downloads, uploads and their queue. Each test signs in a fresh user whose
 * server files are written straight into Server's per-user folders, then taps file rows or walks
 * the upload pickers, and waits on asynchronous results with device.until. Results are checked in
 * four places: toasts, each row's state icon and percent text, notifications by id, and the files
 * on the server and under /sdcard/99download. Toast checks ask whether a text was ever shown, not
 * whether it was the latest one. Rows are found by file name in My disk's list.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.freeware.GalleryMain;
import com.melvilor.disk99.standin.Server;
import com.melvilor.disk99.util.TransferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * JUnit creates a new instance for each test, so the Device is never shared between tests.
	 */
	private final Device device = new Device();

	@Test
	public void downloadAFile() throws IOException {
		signIn("dl5a", "/dl5a.txt", 2000000);
		device.tapRow(R.id.fileList, "dl5a.txt");
		assertTrue(toast("dl5a.txt正在下载"));
		// The pattern matches 1% to 99% only, so it holds only while the download is part way
		// through.
		device.until(() -> percent("dl5a.txt").matches("[1-9][0-9]?%"));
		assertEquals(View.VISIBLE, device.row(R.id.fileList, "dl5a.txt").findViewById(R.id.file_progressbar).getVisibility());
		assertEquals("99盘 - 正在下载 dl5a.txt", title(1));
		device.until(() -> toast("dl5a.txt下载成功"));
		assertEquals(2000000, new File("/sdcard/99download/dl5a.txt").length());
		assertEquals(R.drawable.finish, stateIcon("dl5a.txt"));
		assertEquals("99盘 - 已下载完成 dl5a.txt", title(5));
		// Once done, the completion title sits on another id and notification 1 is gone.
		assertEquals(null, notification(1));
	}

	@Test
	public void pauseContinuePrioritiseAndCancelADownload() throws IOException {
		// The arguments are path and size pairs. Tapping rows in turn queues the downloads behind
		// the first one.
		signIn("dl5b", "/dl5b-big.txt", 6000000, "/dl5b-first.txt", 600000, "/dl5b-gone.txt", 3000000);
		device.tapRow(R.id.fileList, "dl5b-big.txt");
		device.tapRow(R.id.fileList, "dl5b-first.txt");
		assertEquals(R.drawable.download_wait, stateIcon("dl5b-first.txt"));
		// Prioritising lets first.txt finish while big.txt is still waiting.
		act("dl5b-first.txt", "优先下载");
		device.until(() -> toast("dl5b-first.txt下载成功"));
		assertEquals(null, notification(2));
		device.until(() -> stateIcon("dl5b-big.txt") == R.drawable.download);
		act("dl5b-big.txt", "暂停下载");
		device.until(() -> stateIcon("dl5b-big.txt") == R.drawable.download_stop);
		assertEquals("99盘 - 下载暂停 dl5b-big.txt", title(2));
		// A paused download leaves no file in the download folder.
		assertTrue(!new File("/sdcard/99download/dl5b-big.txt").exists());
		act("dl5b-big.txt", "继续下载");
		assertEquals(null, notification(2));
		device.until(() -> toast("dl5b-big.txt下载成功"));
		assertEquals(6000000, new File("/sdcard/99download/dl5b-big.txt").length());
		device.tapRow(R.id.fileList, "dl5b-gone.txt");
		act("dl5b-gone.txt", "取消下载");
		// A cancelled download keeps its row but loses its state icon, so stateIcon gives 0.
		device.until(() -> stateIcon("dl5b-gone.txt") == 0);
		assertTrue(!new File("/sdcard/99download/dl5b-gone.txt").exists());
		assertEquals(null, notification(1));
	}

	@Test
	public void openADownloadedFile() throws IOException {
		// The size 0 is never used: signIn writes a real 40x30 JPEG for any .jpg name.
		signIn("dl5c", "/dl5c.jpg", 0, "/dl5c.pdf", 5000);
		device.tapRow(R.id.fileList, "dl5c.jpg");
		device.until(() -> toast("dl5c.jpg下载成功"));
		device.tapRow(R.id.fileList, "dl5c.jpg");
		GalleryMain gallery = device.top(GalleryMain.class);
		assertEquals("/sdcard/99download/dl5c.jpg", gallery.getIntent().getStringExtra(Constant.PIC_FILE));
		Gallery pictures = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(1, pictures.getAdapter().getCount());
		pinch(pictures, 100, 200);
		// A spread growing from 100 to 200 adds 100. The expected width is (int)(480 × (1 +
		// 100/854)) = (int) 536.2 = 536.
		assertEquals((int) (480 * (1 + 100 / 854f)), pictures.getSelectedView().getLayoutParams().width);
		device.back();
		device.tapRow(R.id.fileList, "dl5c.pdf");
		device.until(() -> toast("dl5c.pdf下载成功"));
		// After the local copy is deleted, tapping the row fetches the file again before opening
		// it. The length check that follows proves this.
		new File("/sdcard/99download/dl5c.pdf").delete();
		device.tapRow(R.id.fileList, "dl5c.pdf");
		assertEquals(5000, new File("/sdcard/99download/dl5c.pdf").length());
		// device.outside records intents aimed outside the app; the last one is the PDF viewer
		// request.
		Intent view = device.outside.get(device.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("/sdcard/99download/dl5c.pdf", view.getData().getPath());
	}

	@Test
	public void uploadLocalFilesWithTheOverrideChoice() throws IOException {
		// The server already holds a 10-byte up5a-dup.txt, so uploading a local file of the same
		// name raises the override prompt.
		signIn("up5a", "/up5a-dup.txt", 10);
		File dir = new File("/sdcard/up5a");
		local(new File(dir, "up5a-new.txt"), 1500000);
		local(new File(dir, "up5a-dup.txt"), 2000);
		device.picture(new File(dir, "up5a-pic.jpg"));
		menu(R.id.ll_popmenu_upload);
		device.tap(device.popup().findViewById(R.id.menu_btn_file));
		UploadFileActivity picker = device.top(UploadFileActivity.class);
		// The first pick enters the folder. Later picks select files in it.
		device.pick("up5a");
		assertEquals("/up5a", ((TextView) picker.findViewById(R.id.tv_path)).getText().toString());
		device.pick("up5a-new.txt");
		device.pick("up5a-dup.txt");
		device.tap(R.id.ll_upload_file);
		assertEquals("存在同名文件up5a-dup.txt，是否覆盖上传？", ((TextView) device.popup().findViewById(R.id.menu_overide_upload_text)).getText().toString());
		// Choosing overwrite queues both files, hence 2 in the toast.
		device.tap(device.popup().findViewById(R.id.menu_override_ok));
		assertTrue(toast("已添加2个文件到上传队列"));
		device.until(() -> toast("up5a-new.txt正在上传") && percent("up5a-new.txt").matches("[1-9][0-9]?%"));
		assertEquals(View.VISIBLE, device.row(R.id.fileList, "up5a-new.txt").findViewById(R.id.file_progressbar_upload).getVisibility());
		assertEquals("99盘 - 正在上传 up5a-new.txt", title(6));
		device.until(() -> toast("up5a-dup.txt上传成功"));
		assertTrue(toast("up5a-new.txt上传成功"));
		assertEquals("99盘 - 已上传完成 up5a-dup.txt", title(10));
		// The 2000-byte local copy replaced the 10-byte server file.
		assertEquals(2000, Server.get().file("up5a", "/up5a-dup.txt").length());
		assertEquals(1500000, Server.get().file("up5a", "/up5a-new.txt").length());
		// An uploaded file also gets a copy of the same size in the download folder.
		assertEquals(1500000, new File("/sdcard/99download/up5a-new.txt").length());
		assertEquals(R.drawable.finish, stateIcon("up5a-new.txt"));
	}

	@Test
	public void pauseContinuePrioritiseAndCancelAnUploadAndTheShutdown() throws IOException {
		signIn("up5b");
		File dir = new File("/sdcard/up5b");
		local(new File(dir, "up5b-a.bin"), 10000000);
		local(new File(dir, "up5b-b.bin"), 600000);
		local(new File(dir, "up5b-c.bin"), 3000000);
		upload("up5b", "up5b-a.bin", "up5b-b.bin", "up5b-c.bin");
		// a.bin goes first while b.bin waits.
		device.until(() -> stateIcon("up5b-a.bin") == R.drawable.upload);
		assertEquals(R.drawable.upload_wait, stateIcon("up5b-b.bin"));
		act("up5b-b.bin", "优先上传");
		device.until(() -> toast("up5b-b.bin上传成功"));
		assertEquals(null, notification(7));
		device.until(() -> stateIcon("up5b-a.bin") == R.drawable.upload);
		act("up5b-a.bin", "暂停上传");
		// Pausing a.bin lets c.bin start.
		device.until(() -> stateIcon("up5b-a.bin") == R.drawable.upload_stop && stateIcon("up5b-c.bin") == R.drawable.upload);
		assertEquals("99盘 - 上传暂停 up5b-a.bin", title(7));
		act("up5b-c.bin", "取消上传");
		// Unlike a cancelled download, a cancelled upload loses its row entirely.
		device.until(() -> !shows("up5b-c.bin"));
		act("up5b-a.bin", "继续上传");
		device.until(() -> stateIcon("up5b-a.bin") == R.drawable.upload && percent("up5b-a.bin").matches("[1-9][0-9]?%"));
		assertEquals(null, notification(7));
		// The shutdown broadcast drops the running upload, so a.bin never reaches the server.
		// b.bin alone, finished earlier, exists there.
		device.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		device.until(() -> !shows("up5b-a.bin"));
		assertEquals(null, notification(6));
		assertTrue(Server.get().file("up5b", "/up5b-b.bin").exists());
		assertTrue(!Server.get().file("up5b", "/up5b-a.bin").exists() && !Server.get().file("up5b", "/up5b-c.bin").exists());
	}

	@Test
	public void tapATransferNotification() throws Exception {
		signIn("nt5", "/nt5/nt5.txt", 3000);
		// Tapping the folder row opens nt5; the second tap then downloads inside it.
		device.tapRow(R.id.fileList, "nt5");
		device.tapRow(R.id.fileList, "nt5.txt");
		device.until(() -> toast("nt5.txt下载成功"));
		device.back();
		assertEquals("我的网盘", path());
		// The finished download's notification reopens My disk at the file's folder.
		notification(5).contentIntent.send();
		device.settle();
		assertEquals("nt5", path());
		assertTrue(shows("nt5.txt"));
		device.back();
		// With the server file gone, the same notification gives the deleted toast and leaves My
		// disk at its root.
		Server.get().file("nt5", "/nt5/nt5.txt").delete();
		notification(5).contentIntent.send();
		device.settle();
		assertTrue(toast("该文件已被删除!"));
		assertEquals("我的网盘", path());
	}

	@Test
	public void uploadPicturesFromTheGallery() throws IOException {
		signIn("pic5");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		device.picture(new File(dcim, "Camera/pic5-1.jpg"));
		device.picture(new File(dcim, "Camera/pic5-2.jpg"));
		device.picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic5shots/pic5-3.jpg"));
		menu(R.id.ll_popmenu_upload);
		device.tap(device.popup().findViewById(R.id.menu_btn_pic));
		device.top(UploadPicActivity.class);
		// Each folder is listed with its picture count in full-width brackets. cells reads only
		// the laid-out children.
		assertEquals(Arrays.asList("Camera（2）", "pic5shots（1）"), cells(R.id.gv_upload_pic, R.id.tv_upload_folder));
		tapCell(R.id.gv_upload_pic, 1);
		assertEquals("pic5shots（1）", ((TextView) device.top(UploadPicSelActivity.class).findViewById(R.id.tv_upload_pic_title)).getText().toString());
		device.back();
		// Camera is cell 0. Its first two pictures are selected and uploaded.
		tapCell(R.id.gv_upload_pic, 0);
		tapCell(R.id.gridview, 0);
		tapCell(R.id.gridview, 1);
		device.tap(R.id.ll_upload_pic);
		device.top(MainActivityGroup.class);
		assertTrue(toast("已添加2个文件到上传队列"));
		device.until(() -> toast("pic5-1.jpg上传成功") && toast("pic5-2.jpg上传成功"));
		assertTrue(Server.get().file("pic5", "/pic5-1.jpg").isFile() && Server.get().file("pic5", "/pic5-2.jpg").isFile());
	}

	@Test
	public void takeAPhotoAndUploadIt() throws IOException {
		signIn("cam5");
		device.tap(R.id.btn_camera);
		Intent camera = device.outside.get(device.outside.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A real JPEG is written through the content resolver into the output URI. The _data
		// column then gives its file, whose name and size are checked after the upload.
		try (OutputStream out = device.app.getContentResolver().openOutputStream(output)) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		File photo;
		try (Cursor row = device.app.getContentResolver().query(output, new String[] {"_data"}, null, null, null)) {
			row.moveToFirst();
			photo = new File(row.getString(0));
		}
		// Answering OK queues the photo and at once opens the camera again. Answering that second
		// request with CANCELED ends the loop.
		device.answer(camera, Activity.RESULT_OK, null);
		assertTrue(toast("已添加1个文件到上传队列"));
		Intent again = device.outside.get(device.outside.size() - 1);
		assertTrue(again != camera && MediaStore.ACTION_IMAGE_CAPTURE.equals(again.getAction()));
		device.answer(again, Activity.RESULT_CANCELED, null);
		device.until(() -> toast(photo.getName() + "上传成功"));
		// Camera photos go to the /手机相册/ folder on the server.
		assertEquals(photo.length(), Server.get().file("cam5", "/手机相册/" + photo.getName()).length());
	}

	@Test
	public void newPhonePhotosAreOfferedForTheAlbum() throws IOException {
		device.register("auto5", "secret1", "auto5@example.com");
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		device.picture(new File(camera, "auto5-old.jpg"));
		device.picture(new File(camera, "auto5-new1.jpg"));
		device.picture(new File(camera, "auto5-new2.jpg"));
		// An empty server copy of the old photo means only the two new ones are offered. It still
		// has length 0 afterwards, so it was not uploaded again.
		Server.get().file("auto5", "/手机相册/auto5-old.jpg").createNewFile();
		device.restart();
		device.launch();
		assertEquals("您有2张照片尚未上传到99盘手机相册,需要立即上传吗?", ((TextView) device.popup().findViewById(R.id.menu_monitor_count)).getText().toString());
		device.tap(device.popup().findViewById(R.id.menu_monitor_Ok));
		assertTrue(toast("已添加2个文件到上传队列"));
		device.until(() -> toast("auto5-new1.jpg上传成功") && toast("auto5-new2.jpg上传成功"));
		assertTrue(Server.get().file("auto5", "/手机相册/auto5-new2.jpg").isFile());
		assertEquals(0, Server.get().file("auto5", "/手机相册/auto5-old.jpg").length());
		// With IsScanPictures false in Setting_Infos, the next launch offers nothing, even though
		// a new photo exists.
		device.app.getSharedPreferences("Setting_Infos", 0).edit().putBoolean("IsScanPictures", false).commit();
		device.picture(new File(camera, "auto5-new3.jpg"));
		device.restart();
		device.launch();
		PopupWindow popup = shadowOf(device.app).getLatestPopupWindow();
		assertTrue(popup == null || !popup.isShowing());
	}

	@Test
	public void connectionEvents() throws IOException {
		signIn("cn5", "/cn5-big.bin", 6000000, "/cn5-paused.bin", 6000000, "/cn5-small.txt", 3000);
		device.tapRow(R.id.fileList, "cn5-big.bin");
		device.until(() -> percent("cn5-big.bin").matches("[1-9][0-9]?%"));
		// Stopping the server mid-download gives the disconnect toast. A new download is then
		// refused with the network_show string.
		Server.get().stop();
		device.settle();
		assertTrue(toast("服务器连接断开"));
		device.tapRow(R.id.fileList, "cn5-small.txt");
		assertEquals(device.app.getString(R.string.network_show), ShadowToast.getTextOfLatestToast());
		// After a restart, the interrupted download completes at full size.
		Server.get().start();
		device.settle();
		assertTrue(toast("您目前处于WIFI连线模式"));
		device.until(() -> toast("cn5-big.bin下载成功"));
		assertEquals(6000000, new File("/sdcard/99download/cn5-big.bin").length());
		device.tapRow(R.id.fileList, "cn5-paused.bin");
		act("cn5-paused.bin", "暂停下载");
		device.until(() -> stateIcon("cn5-paused.bin") == R.drawable.download_stop);
		// Being logged in elsewhere clears notifications 5 and 2 and shows the offline popup,
		// whose OK logs in again.
		Server.get().loginElsewhere();
		device.settle();
		assertEquals(null, notification(5));
		assertEquals(null, notification(2));
		device.tap(device.popup().findViewById(R.id.menu_Offline_Ok));
		assertTrue(toast("重新登录成功"));
		device.until(() -> shows("cn5-paused.bin"));
		// After the re-login, the paused row is still listed but has no state icon.
		assertEquals(0, stateIcon("cn5-paused.bin"));
		device.tapRow(R.id.fileList, "cn5-small.txt");
		device.until(() -> toast("cn5-small.txt下载成功"));
		assertEquals("99盘 - 已下载完成 cn5-small.txt", title(5));
	}

	@Test
	public void stalledTransfersResume() throws IOException {
		signIn("st5", "/st5.bin", 2000000);
		device.tapRow(R.id.fileList, "st5.bin");
		device.until(() -> percent("st5.bin").matches("[1-9][0-9]?%"));
		// The download finishes even though the server stalls in the middle.
		Server.get().stall();
		device.until(() -> toast("st5.bin下载成功"));
		assertEquals(2000000, new File("/sdcard/99download/st5.bin").length());
	}

	// ---- rules ----

	/** A start that fails (not 25) and an end that fails (not 0, 26, 27), both ways. */
	@Test
	public void failedTransfers() throws IOException {
		signIn("fail5", "/fail5-gone.txt", 3000, "/fail5-mid.bin", 4000000, "/fail5-next.txt", 3000, "/fail5dir/x.txt", 10);
		// With the file deleted before the tap, the start fails at once: the missing-target toast
		// shows and no icon is set.
		Server.get().file("fail5", "/fail5-gone.txt").delete();
		device.tapRow(R.id.fileList, "fail5-gone.txt");
		assertTrue(toast("fail5-gone.txt目标不存在"));
		assertEquals(0, stateIcon("fail5-gone.txt"));
		device.tapRow(R.id.fileList, "fail5-mid.bin");
		device.tapRow(R.id.fileList, "fail5-next.txt");
		// Deleting mid.bin after it was queued makes it fail, and next.txt still finishes.
		Server.get().file("fail5", "/fail5-mid.bin").delete();
		device.until(() -> toast("fail5-next.txt下载成功"));
		assertTrue(toast("fail5-mid.bin下载失败"));
		assertEquals("99盘 - 下载失败 fail5-mid.bin", title(3));
		assertEquals(0, stateIcon("fail5-mid.bin"));
		assertTrue(!new File("/sdcard/99download/fail5-mid.bin").exists());
		File dir = new File("/sdcard/fail5");
		File leaving = local(new File(dir, "fail5-leaving.bin"), 4000000);
		local(new File(dir, "fail5-stays.txt"), 3000);
		upload("fail5", "fail5-leaving.bin", "fail5-stays.txt");
		device.until(() -> stateIcon("fail5-leaving.bin") == R.drawable.upload);
		// Deleting the local file during its upload fails it. Its row goes away and nothing
		// reaches the server.
		leaving.delete();
		device.until(() -> toast("fail5-stays.txt上传成功"));
		assertTrue(toast("fail5-leaving.bin上传失败"));
		assertEquals("99盘 - 上传失败 fail5-leaving.bin", title(8));
		assertTrue(!shows("fail5-leaving.bin") && !Server.get().file("fail5", "/fail5-leaving.bin").exists());
		// The app is inside fail5dir when that folder is removed on the server, so the next upload
		// into it fails.
		device.tapRow(R.id.fileList, "fail5dir");
		Server.get().file("fail5", "/fail5dir/x.txt").delete();
		Server.get().file("fail5", "/fail5dir").delete();
		upload("fail5", "fail5-stays.txt");
		device.until(() -> toast("fail5-stays.txt上传失败"));
		assertTrue(!shows("fail5-stays.txt"));
	}

	/** Paused transfers go on under the cookie they started with, also after the server was down. */
	@Test
	public void resumeUnderTheSameCookie() throws IOException {
		signIn("cookie5", "/cookie5-down.bin", 6000000);
		TransferManager transfers = TransferManager.GetInstance();
		device.tapRow(R.id.fileList, "cookie5-down.bin");
		// The cookie is read from the transfer's task in TransferManager's list. It must be the
		// same one after the server restart and resume.
		long downCookie = transfers.downLoadTaskList.get(0).cookieId.get(0);
		act("cookie5-down.bin", "暂停下载");
		device.until(() -> stateIcon("cookie5-down.bin") == R.drawable.download_stop);
		local(new File("/sdcard/cookie5/cookie5-up.bin"), 6000000);
		upload("cookie5", "cookie5-up.bin");
		device.until(() -> stateIcon("cookie5-up.bin") == R.drawable.upload);
		long upCookie = transfers.uploadTaskList.get(0).cookieId.get(0);
		act("cookie5-up.bin", "暂停上传");
		device.until(() -> stateIcon("cookie5-up.bin") == R.drawable.upload_stop);
		Server.get().stop();
		device.settle();
		Server.get().start();
		device.settle();
		act("cookie5-down.bin", "继续下载");
		assertEquals(downCookie, transfers.downLoadTaskList.get(0).cookieId.get(0));
		act("cookie5-up.bin", "继续上传");
		assertEquals(upCookie, transfers.uploadTaskList.get(0).cookieId.get(0));
		device.until(() -> toast("cookie5-down.bin下载成功") && toast("cookie5-up.bin上传成功"));
		assertEquals(6000000, new File("/sdcard/99download/cookie5-down.bin").length());
		assertEquals(6000000, Server.get().file("cookie5", "/cookie5-up.bin").length());
	}

	/** Overwrite deletes the server's file first, skip leaves it; a remembered choice asks no more in its batch. */
	@Test
	public void theOverrideChoice() throws IOException {
		signIn("ovr5", "/ovr5-1.txt", 10, "/ovr5-2.txt", 10);
		File dir = new File("/sdcard/ovr5");
		local(new File(dir, "ovr5-1.txt"), 2000);
		local(new File(dir, "ovr5-2.txt"), 2000);
		local(new File(dir, "ovr5-3.txt"), 2000);
		upload("ovr5", "ovr5-1.txt", "ovr5-2.txt", "ovr5-3.txt");
		((CheckBox) device.popup().findViewById(R.id.menu_remember_override)).setChecked(true);
		device.tap(device.popup().findViewById(R.id.menu_override_cancel));
		assertTrue(toast("已添加1个文件到上传队列"));
		device.until(() -> toast("ovr5-3.txt上传成功"));
		assertEquals(10, Server.get().file("ovr5", "/ovr5-1.txt").length());
		assertEquals(10, Server.get().file("ovr5", "/ovr5-2.txt").length());
		upload("ovr5", "ovr5-1.txt", "ovr5-2.txt");
		assertEquals("存在同名文件ovr5-1.txt，是否覆盖上传？", ((TextView) device.popup().findViewById(R.id.menu_overide_upload_text)).getText().toString());
		// The remember box starts unchecked for a new batch, so a remembered choice lasts only for
		// its batch.
		assertTrue(!((CheckBox) device.popup().findViewById(R.id.menu_remember_override)).isChecked());
		((CheckBox) device.popup().findViewById(R.id.menu_remember_override)).setChecked(true);
		device.tap(device.popup().findViewById(R.id.menu_override_ok));
		assertTrue(toast("已添加2个文件到上传队列"));
		device.until(() -> toast("ovr5-1.txt上传成功") && toast("ovr5-2.txt上传成功"));
		assertEquals(2000, Server.get().file("ovr5", "/ovr5-1.txt").length());
		assertEquals(2000, Server.get().file("ovr5", "/ovr5-2.txt").length());
	}

	// ---- helpers ----

	/** A user whose disk holds files put there from another client; the app starts on My disk. */
	private void signIn(String user, Object... pathsAndSizes) throws IOException {
		device.register(user, "secret1", user + "@example.com");
		// The loop steps over path and size pairs. A misordered pair fails the casts.
		for (int i = 0; i < pathsAndSizes.length; i += 2) {
			File f = Server.get().file(user, (String) pathsAndSizes[i]);
			f.getParentFile().mkdirs();
			if (f.getName().endsWith(".jpg")) {
				ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
			} else {
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write(new byte[(Integer) pathsAndSizes[i + 1]]);
				}
			}
			// Any earlier download of the same path is removed so it cannot pass for a new one.
			new File("/sdcard/99download" + pathsAndSizes[i]).delete();
		}
		// Restarting and launching makes the app list the files just written on the server.
		device.restart();
		device.launch();
	}

	/** A file on the phone, in a folder the picker shows. */
	private static File local(File file, int size) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	/** The Menu key, then an item of My disk's menu (they answer a touch). */
	private void menu(int item) {
		device.press(KeyEvent.KEYCODE_MENU);
		device.touch(device.popup().findViewById(item));
	}

	private ExpandableListView list() {
		return (ExpandableListView) device.leaf().findViewById(R.id.fileList);
	}

	private boolean shows(String name) {
		return device.texts(R.id.fileList, R.id.file_name).contains(name);
	}

	/** Menu, upload, files: picks these files of a folder of the phone's storage root and uploads them. */
	private void upload(String folder, String... names) {
		menu(R.id.ll_popmenu_upload);
		device.tap(device.popup().findViewById(R.id.menu_btn_file));
		device.pick(folder);
		for (String name : names) {
			device.pick(name);
		}
		device.tap(R.id.ll_upload_file);
	}

	/** Opens the row's actions and taps the one with this label. */
	private void act(String name, String label) {
		// The arrow opens the row's action buttons. The loop then looks through the visible rows
		// for a VISIBLE state or cancel button with this label, and fails if none exists.
		device.tap(device.row(R.id.fileList, name).findViewById(R.id.btn_arrow_Click));
		ExpandableListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : new int[] {R.id.btn_handle_fileState, R.id.btn_handle_fileCancel}) {
				TextView button = (TextView) list.getChildAt(i).findViewById(id);
				if (button != null && button.getVisibility() == View.VISIBLE && button.getText().toString().equals(label)) {
					device.tap(button);
					return;
				}
			}
		}
		throw new AssertionError("no action " + label + " on " + name);
	}

	/** The transfer state icon of a row (0 for none). */
	private int stateIcon(String name) {
		ImageView icon = (ImageView) device.row(R.id.fileList, name).findViewById(R.id.file_isdown);
		// Robolectric's shadow gives the resource id the drawable was created from.
		return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Two fingers on a view, spread from one distance apart to another. */
	private void pinch(View view, float from, float to) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		// The second pointer goes down at the from spread; its index 1 is packed into the action
		// bits.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to));
		device.settle();
	}

	private static MotionEvent touch(int action, float spread) {
		// A spread of 0 gives a single pointer, as ACTION_DOWN needs. Otherwise pointer i sits at
		// x = 100 + i × spread, so a spread of 100 puts the pointers at 100 and 200.
		int count = spread == 0 ? 1 : 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + i * spread;
			coords[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The texts of a grid's cells. */
	private List<String> cells(int grid, int text) {
		GridView view = (GridView) device.top().findViewById(grid);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			texts.add(((TextView) view.getChildAt(i).findViewById(text)).getText().toString());
		}
		return texts;
	}

	private void tapCell(int grid, int position) {
		GridView view = (GridView) device.top().findViewById(grid);
		// The child index is the adapter position minus the first visible position, so only
		// on-screen cells can be tapped.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		device.settle();
	}

	/** The folder My disk shows. */
	private String path() {
		return ((TextView) device.leaf().findViewById(R.id.tv_current_path)).getText().toString();
	}

	private String percent(String name) {
		return ((TextView) device.row(R.id.fileList, name).findViewById(R.id.file_progressSize)).getText().toString();
	}

	private static boolean toast(String text) {
		// This is true if any toast with exactly this text was shown, at any point.
		return ShadowToast.showedToast(text);
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private String title(int id) {
		Notification n = notification(id);
		// The title is read from the notification's extras. The result is null when no
		// notification with this id is posted.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
