/*
 * Tests the sharing pages end to end: a friend's shared list, the shared-file detail with its save
 * to disk, and the viewer that downloads shared files. Set-up goes through Netstorage as the
 * logged-in user, so register or login must come first. It creates empty files in that user's root
 * and shares them to one user or to the public, before the tested user logs in and navigates
 * through Device. Downloaded copies land in per-link folders under 99download on external storage.
 * cached() finds them by name, and uncache() clears copies from earlier runs before a test relies
 * on a fresh download.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.NativeJNI.NativeFSElemAttr;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.standin.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.LongBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyFriendActivityTest {
	private final Device device = new Device();

	@Test
	public void friendsSharesListTheirFilesAndFolders() {
		bobSharesWithAlice();
		friends();
		// With no friend yet, the list shows its empty text and background. bob is added
		// afterwards and a pull refreshes the list.
		assertEquals("您还没有添加9友", text(device.leaf(), R.id.tv_share_null));
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.im_share_background).getVisibility());
		Netstorage.GetInstance().AddUserToFriendList("bob", "");
		device.pull(R.id.hotList);
		// The list holds everything bob shared with alice or with all: b.txt, the photos folder
		// and memo.txt.
		assertEquals(Arrays.asList("b.txt", "photos", "memo.txt"), names());
		// Every row is labelled with the user who shared it.
		assertEquals(Arrays.asList("bob", "bob", "bob"), device.texts(R.id.hotList, R.id.frient_TextName));
		device.tapRow(R.id.hotList, "photos");
		// Opening a shared folder lists its content, with folders first.
		assertEquals(Arrays.asList("old", "a.txt"), names());
		device.back();
		assertEquals(Arrays.asList("b.txt", "photos", "memo.txt"), names());
		device.tapRow(R.id.hotList, "photos");
		device.tapRow(R.id.hotList, "old");
		// "old" is empty, so the empty-share text shows and the refresh spinner is gone.
		assertEquals("分享目录为空", text(device.leaf(), R.id.tv_share_null));
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.im_share_background).getVisibility());
		assertEquals(View.GONE, device.leaf().findViewById(R.id.pull_to_refresh_progress).getVisibility());
		// Pulls in a folder leave it shown: the root list does not take its place.
		device.pull(R.id.hotList);
		device.pull(R.id.hotList);
		assertEquals(Arrays.asList(), names());
		device.back();
		assertEquals(Arrays.asList("old", "a.txt"), names());
		device.tapRow(R.id.hotList, "a.txt");
		// Tapping a shared file opens its detail page.
		assertEquals("a.txt", text(device.top(MyFriendDataActivity.class), R.id.tv_photo_name));
		device.back();
		device.back();
		// Back at the cached list a pull loads it again.
		Netstorage.GetInstance().DeleteUserFromFriendList("bob", "");
		// With bob off the friend list the next result is empty, so the pull really asked again.
		device.pull(R.id.hotList);
		assertEquals(Arrays.asList(), names());
	}

	@Test
	public void aFriendsSharedFileShowsAndIsSavedToMyDisk() {
		uncache("memo.txt");
		bobSharesWithAlice();
		Netstorage.GetInstance().AddUserToFriendList("bob", "");
		friends();
		device.tapRow(R.id.hotList, "memo.txt");
		MyFriendDataActivity detail = device.top(MyFriendDataActivity.class);
		assertEquals("bob", text(detail, R.id.tv_user_name));
		assertEquals("给你", text(detail, R.id.tv_photo_info));
		assertEquals("下载", text(detail, R.id.title2));
		assertEquals("取消关注", text(detail, R.id.btn_look));
		// tab_1 saves the shared file into alice's disk; the disk list is checked at the end.
		device.touch(detail.findViewById(R.id.tab_1));
		assertEquals("转存成功", device.toast());
		// A link asked while the file is briefly away is asked again on the next tap.
		File memo = Server.get().file("bob", "/memo.txt");
		File away = new File(memo.getPath() + ".away");
		// Moving the file away makes the link request fail. Moving it back lets the next tap open
		// LoadingPictrueActivity.
		memo.renameTo(away);
		device.tap(R.id.iv_photo);
		assertEquals("无下载链接地址", device.toast());
		away.renameTo(memo);
		device.tap(R.id.iv_photo);
		device.top(LoadingPictrueActivity.class);
		device.back();
		// The sharer's avatar opens his profile. Its gallery holds one item, which opens as b.txt.
		device.tap(R.id.iv_user_photo);
		PersonInfomationActivity profile = device.top(PersonInfomationActivity.class);
		assertEquals("bob", text(profile, R.id.tv_user_name));
		assertEquals("取消关注", text(profile, R.id.btn_attention));
		AdapterView<?> gallery = (AdapterView<?>) profile.findViewById(R.id.gallery);
		assertEquals(1, gallery.getCount());
		gallery.performItemClick(null, 0, 0);
		device.settle();
		assertEquals("b.txt", text(device.top(MyFriendDataActivity.class), R.id.tv_photo_name));
		device.touch(device.top().findViewById(R.id.tab_1));
		assertEquals("转存成功", device.toast());
		// Three Backs leave the second detail page, the profile and the first detail page. The
		// disk tab must then list both saved files.
		device.back();
		device.back();
		device.back();
		device.tap(R.id.ll_my_disk);
		device.row(R.id.fileList, "memo.txt");
		device.row(R.id.fileList, "b.txt");
	}

	@Test
	public void aSharedPictureIsDownloadedAndShownAndTheNextFileOpens() throws IOException {
		uncache("trip8.jpg", "song8.mp3");
		register("bob");
		// bob uploads and shares a 40x30 JPEG and a 30000-byte file of zeros from the phone's
		// storage. The song goes first, so the picture is second of two.
		File picture = new File("/sdcard/share8/trip8.jpg");
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		File song = new File("/sdcard/share8/song8.mp3");
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(new byte[30000]);
		}
		upload(song);
		upload(picture);
		register("alice");
		device.tap(R.id.ll_sharing);
		device.tapRow(R.id.hotList, "trip8.jpg");
		device.tap(R.id.iv_photo);
		LoadingPictrueActivity viewer = device.top(LoadingPictrueActivity.class);
		// The viewer opens at position 2 of 2.
		assertEquals("2", text(viewer, R.id.tv_loading_pos));
		assertEquals("2", text(viewer, R.id.tv_loading_total));
		// The download runs in the background, so the test polls until the picture view shows.
		device.until(() -> viewer.findViewById(R.id.iv_load_pictureShow).getVisibility() == View.VISIBLE);
		assertNotNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_load_pictureShow)).getDrawable()).getBitmap());
		// The downloaded copy matches the uploaded picture byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(cached("trip8.jpg").toPath())));
		assertEquals(R.drawable.share_picture, shadowOf(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_load_picture)).getDrawable()).getBitmap()).getCreatedFromResId());
		// ll_left steps back to the previous file, the song.
		device.touch(viewer.findViewById(R.id.ll_left));
		assertEquals("1", text(viewer, R.id.tv_loading_pos));
		assertEquals("song8.mp3", text(viewer, R.id.tv_file_name));
		assertEquals(R.drawable.share_music, shadowOf(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_load_picture)).getDrawable()).getBitmap()).getCreatedFromResId());
		// Once all 30000 bytes are down, the song is handed to another app through an ACTION_VIEW
		// intent, which device.outside records.
		device.until(() -> cached("song8.mp3").length() == 30000);
		Intent view = device.outside.get(device.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(cached("song8.mp3").getAbsolutePath(), view.getData().getPath());
		// A 200-pixel fling to the left moves to the next file, the picture, which shows at once
		// because it is already downloaded.
		fling(viewer, -200);
		assertEquals("2", text(viewer, R.id.tv_loading_pos));
		assertEquals("trip8.jpg", text(viewer, R.id.tv_file_name));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.iv_load_pictureShow).getVisibility());
	}

	/** A file that came down empty, or not at all, counts as failed: the error placeholder of its type shows, and a tap offers to load it again. */
	@Test
	public void aFileThatCameDownEmptyShowsTheErrorPlaceholder() {
		uncache("empty8.txt", "a8.txt");
		register("bob");
		// An empty friend name shares to the public.
		share("/empty8.txt", "");
		share("/a8.txt", "");
		register("alice");
		device.tap(R.id.ll_sharing);
		device.tapRow(R.id.hotList, "empty8.txt");
		device.tap(R.id.iv_photo);
		LoadingPictrueActivity viewer = device.top(LoadingPictrueActivity.class);
		// share() made this file empty, so its download arrives with no content.
		device.until(() -> cached("empty8.txt").exists());
		// With a8.txt deleted on the server, the viewer's link request for it fails when it moves
		// there.
		Server.get().file("bob", "/a8.txt").delete();
		device.touch(viewer.findViewById(R.id.ll_left));
		assertEquals("下载链接异常，下载失败", device.toast());
		// Moving back to the empty file shows the error placeholder, because empty counts as
		// failed.
		device.touch(viewer.findViewById(R.id.ll_right));
		ImageView placeholder = (ImageView) viewer.findViewById(R.id.iv_load_picture);
		assertEquals(R.drawable.share_file_erro, shadowOf(((BitmapDrawable) placeholder.getDrawable()).getBitmap()).getCreatedFromResId());
		device.tap(placeholder);
		assertEquals("是否重新下载该文件", shadowOf(device.dialog()).getTitle().toString());
	}

	/** alice and bob register; bob follows alice and shares with her memo.txt, then to all /photos (a.txt, an empty folder old) and b.txt; alice logs in. */
	private void bobSharesWithAlice() {
		register("alice");
		register("bob");
		Netstorage n = Netstorage.GetInstance();
		n.AddUserToFriendList("alice", "");
		n.NSCreateFile("/", "memo.txt", false);
		n.ShareFileToUser("/memo.txt", "alice", "", 0, "memo.txt", "", "给你");
		n.NSCreateFile("/", "photos", true);
		n.NSCreateFile("/photos", "old", true);
		n.NSCreateFile("/photos", "a.txt", false);
		n.ShareFileToPublic("/photos", "", 320, "photos", "", "");
		share("/b.txt", "");
		login("alice");
	}

	/** The logged-in user has this file in his root (empty) and shares it with a friend, or to the public. */
	private static void share(String path, String friend) {
		// The leading slash is dropped: "/b.txt" becomes "b.txt".
		String name = path.substring(1);
		Netstorage.GetInstance().NSCreateFile("/", name, false);
		if (friend.length() > 0) {
			Netstorage.GetInstance().ShareFileToUser(path, friend, "", 0, name, "", "");
		} else {
			Netstorage.GetInstance().ShareFileToPublic(path, "", 320, name, "", "");
		}
	}

	/** The logged-in user uploads a file of the phone into his root through the library, waits till it stands there, and shares it to the public. */
	private void upload(File local) {
		String path = "/" + local.getName();
		Netstorage.GetInstance().UploadFile(local.getAbsolutePath(), path, LongBuffer.allocate(1));
		// GetNativeFileAttr returning 0 is taken as "the file is now on the server".
		device.until(() -> Netstorage.GetInstance().GetNativeFileAttr(path, new NativeFSElemAttr()) == 0);
		Netstorage.GetInstance().ShareFileToPublic(path, "", 320, local.getName(), "", "");
	}

	/** A finger flings across the viewer by dx pixels. */
	private void fling(android.app.Activity viewer, int dx) {
		long now = android.os.SystemClock.uptimeMillis();
		// Down, a midway move and up, 20 ms apart, all at y=300. For dx -200, x goes 300, 200,
		// 100.
		viewer.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
		viewer.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
		viewer.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, 300 + dx, 300, 0));
		device.settle();
	}

	/** Where the viewer keeps a downloaded shared file: a folder named by the link, under 99download. */
	private static File cached(String name) {
		File[] dirs = new File(Environment.getExternalStorageDirectory(), "99download").listFiles();
		// listFiles gives null when 99download doesn't exist yet.
		for (File dir : dirs == null ? new File[0] : dirs) {
			if (new File(dir, name).exists()) {
				return new File(dir, name);
			}
		}
		// A relative path named "missing", so callers always get a File to test with exists,
		// length or delete.
		return new File("missing");
	}

	/** Earlier runs leave no copies of these files behind. */
	private static void uncache(String... names) {
		for (String name : names) {
			// One copy is deleted per pass, since several link folders may hold the same name. The
			// loop stops when none is left or a delete fails.
			while (cached(name).delete()) {
				// the next copy, if any
			}
		}
	}

	private void register(String name) {
		device.forget();
		device.register(name, "secret1", name + "@example.com");
	}

	private void login(String name) {
		device.forget();
		device.login(name, "secret1");
	}

	/** The Sharing tab, then its friends' sub-tab. */
	private void friends() {
		device.tap(R.id.ll_sharing);
		device.tapInside(R.id.ll_my_friend);
	}

	private java.util.List<String> names() {
		// A row's name is read from its message text.
		return device.texts(R.id.hotList, R.id.frient_messgeText);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
