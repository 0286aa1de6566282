/*
 * Exercises the Classify tab: its picture, music, video and document sub-tabs, the
 * folder-then-file lists each kind shows, and the rename, delete, share, download and upload
 * actions on those lists. Each test registers i6user, puts files on the server disk through
 * PictureActivityTest.put or Netstorage, opens Classify and switches sub-tabs with tab(). The tabs
 * and the title are read from classify(), the main group's current child, while rows and actions
 * are read from device.leaf(), the screen nested below it. list() picks whichever list id the leaf
 * carries, so the same helpers work on a kind's list and on My disk's.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.standin.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityGroupTest {
	/**
	 * JUnit makes one instance per test method, so each test gets its own Device.
	 */
	private final Device device = new Device();

	@Test
	public void theTabsPickTheKindShown() {
		device.register("i6user", "secret1", "i6user@example.com");
		device.tap(R.id.ll_classify);
		// Picture is the sub-tab shown when Classify opens.
		assertTrue(device.leaf() instanceof PictureActivity);
		assertTab(R.id.ll_picture, R.id.tv_classify_picture, true);
		tab(R.id.ll_music);
		assertTrue(device.leaf() instanceof MusicActivity);
		assertTab(R.id.ll_music, R.id.tv_classify_music, true);
		// Selecting a tab also returns the tab that was selected before to its normal background
		// and white text.
		assertTab(R.id.ll_picture, R.id.tv_classify_picture, false);
		tab(R.id.ll_video);
		assertTrue(device.leaf() instanceof VideoActivity);
		tab(R.id.ll_document);
		assertTrue(device.leaf() instanceof DocumentActivity);
		assertTab(R.id.ll_document, R.id.tv_classify_document, true);
		assertTab(R.id.ll_video, R.id.tv_classify_video, false);
		tab(R.id.ll_picture);
		assertTrue(device.leaf() instanceof PictureActivity);
	}

	@Test
	public void musicListsItsFoldersThenTheirFiles() throws IOException {
		user("/i6a.mp3", "/i6albums/", "/i6albums/b.mp3", "/i6albums/c.wma", "/i6albums/d.txt");
		device.tap(R.id.ll_classify);
		tab(R.id.ll_music);
		// A folder's count covers only files of the kind: i6albums holds b.mp3 and c.wma, and
		// d.txt is not counted. The root's i6a.mp3 is listed under the 我的网盘 entry.
		assertEquals("[i6albums (2), 我的网盘 (1)]", rows().toString());
		assertEquals("/我的网盘/i6albums", text(device.row(list(), "i6albums (2)"), R.id.file_classfy_parentPath));
		device.tapRow(list(), "i6albums (2)");
		assertEquals("[b.mp3, c.wma]", rows().toString());
		assertEquals("i6albums(2)", title());
		// This file is made on the server after the list has loaded, so it shows only once the
		// list is pulled to refresh.
		Netstorage.GetInstance().NSCreateFile("/i6albums", "e.mp3", false);
		device.pull(list());
		assertEquals("[b.mp3, c.wma, e.mp3]", rows().toString());
		// Back from a folder's files returns to the folder list and brings the tab menu back.
		device.back();
		assertEquals("[i6albums (2), 我的网盘 (1)]", rows().toString());
		assertEquals(View.VISIBLE, classify().findViewById(R.id.ll_classify_memu).getVisibility());
		tab(R.id.ll_video);
		// There are no video files here, so the list is empty and the empty-state text replaces
		// it.
		assertEquals("[]", rows().toString());
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ll_share_null).getVisibility());
		assertEquals("您还没上传视频文件!", text(device.leaf().getWindow().getDecorView(), R.id.tv_share_null));
	}

	@Test
	public void filesInTheListsAreRenamedDeletedAndShared() throws IOException {
		user("/i6docs/", "/i6docs/plan.txt", "/i6docs/notes.doc");
		device.tap(R.id.ll_classify);
		tab(R.id.ll_document);
		device.tapRow(list(), "i6docs (2)");
		act("plan.txt", R.id.btn_rename);
		AlertDialog dialog = (AlertDialog) device.dialog();
		// The dialog offers the name without its extension, and the extension is kept on save, so
		// plan2 becomes plan2.txt.
		assertEquals("plan", ((EditText) dialog.findViewById(R.id.file_name)).getText().toString());
		((EditText) dialog.findViewById(R.id.file_name)).setText("plan2");
		device.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("重命名成功", device.toast());
		assertEquals("[notes.doc, plan2.txt]", rows().toString());
		act("notes.doc", R.id.btn_delete);
		// Delete removes the file only after it is confirmed in a popup.
		device.tap(device.popup().findViewById(R.id.menu_delOk));
		assertEquals("删除成功", device.toast());
		assertEquals("[plan2.txt]", rows().toString());
		assertEquals("i6docs(1)", title());
		ArrayList<String> names = new ArrayList<>();
		// Reads the server directory directly, to show that the rename and delete reached the disk
		// and not only the list.
		Netstorage.GetInstance().NSReadDir("/i6docs", names, 0);
		assertEquals("[plan2.txt]", names.toString());
		act("plan2.txt", R.id.btn_share);
		// Share opens ShareFileActivity with the file's FileInfo in the Share_File_Info extra, and
		// its jniPath is the server path.
		assertEquals("/i6docs/plan2.txt", ((FileInfo) device.top(ShareFileActivity.class).getIntent().getSerializableExtra("Share_File_Info")).jniPath);
	}

	@Test
	public void aFileOfTheListsDownloadsThenOpens() throws IOException {
		user("/i6tunes/", "/i6tunes/s.mp3");
		// Fills the server copy with 300000 zero bytes so the length of the downloaded copy can be
		// checked.
		try (FileOutputStream out = new FileOutputStream(Server.get().file("i6user", "/i6tunes/s.mp3"))) {
			out.write(new byte[300000]);
		}
		device.tap(R.id.ll_classify);
		tab(R.id.ll_music);
		device.tapRow(list(), "i6tunes (1)");
		device.tapRow(list(), "s.mp3");
		// The download runs in the background, so the test waits for its success toast.
		device.until(() -> ShadowToast.showedToast("s.mp3下载成功"));
		// Downloads land under /sdcard/99download and keep the server folder path.
		assertEquals(300000, new File("/sdcard/99download/i6tunes/s.mp3").length());
		assertEquals(R.drawable.finish, shadowOf(((ImageView) device.row(list(), "s.mp3").findViewById(R.id.file_isdown)).getDrawable()).getCreatedFromResId());
		// A file already downloaded is handed to another app when tapped: the last outside intent
		// is ACTION_VIEW with an audio type and the local path.
		device.tapRow(list(), "s.mp3");
		Intent view = device.outside.get(device.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW + " audio/* /sdcard/99download/i6tunes/s.mp3", view.getAction() + " " + view.getType() + " " + view.getData().getPath());
	}

	/** A file of the list that this phone is uploading (paused in My disk) came to the server from another client. */
	@Test
	public void uploadsAreLeftToMyDisk() throws IOException {
		user();
		// Empties the folder first, so the picker finds only the file made next.
		PictureActivityTest.wipe(new File("/sdcard/i6up"));
		new File("/sdcard/i6up").mkdirs();
		try (FileOutputStream out = new FileOutputStream("/sdcard/i6up/i6u.mp3")) {
			// A large file, so the upload is still running when the next steps pause it.
			out.write(new byte[3000000]);
		}
		// Menu, then the upload entry, then the file picker: the path that starts an upload from
		// My disk.
		device.press(KeyEvent.KEYCODE_MENU);
		device.touch(device.popup().findViewById(R.id.ll_popmenu_upload));
		device.tap(device.popup().findViewById(R.id.menu_btn_file));
		device.pick("i6up");
		device.pick("i6u.mp3");
		device.tap(R.id.ll_upload_file);
		device.until(() -> ShadowToast.showedToast("i6u.mp3正在上传"));
		// The row's state button pauses the upload, and the wait lasts until the row's icon turns
		// to upload_stop.
		act("i6u.mp3", R.id.btn_handle_fileState);
		device.until(() -> shadowOf(((ImageView) device.row(list(), "i6u.mp3").findViewById(R.id.file_isdown)).getDrawable()).getCreatedFromResId() == R.drawable.upload_stop);
		// Puts the same file on the server as another client would, so Classify's music list shows
		// it while the local upload is paused.
		Server.get().file("i6user", "/i6u.mp3").createNewFile();
		device.tap(R.id.ll_classify);
		tab(R.id.ll_music);
		device.tapRow(list(), "我的网盘 (1)");
		// In Classify the state button refuses the upload task and sends the user back to the disk
		// screen.
		act("i6u.mp3", R.id.btn_handle_fileState);
		assertEquals("请在网盘中操作上传任务.", device.toast());
	}

	/** "<folder>_<count>": the folder may hold '_' itself; the count is that of the files the folder lists. */
	@Test
	public void aFolderIsSplitFromItsCountOnTheLastUnderscore() throws IOException {
		user("/i6_x/", "/i6_x/z.jpg", "/i6_x/y_2/", "/i6_x/y_2/s.mp3");
		// Eleven pictures go in y_2, so the count 11 differs from the 2 in the folder's name, and
		// a split on the wrong underscore would show.
		for (int i = 0; i < 11; i++) {
			Netstorage.GetInstance().NSCreateFile("/i6_x/y_2", "p" + i + ".png", false);
		}
		// Kind 1 counts pictures, so z.jpg gives /i6_x a count of 1 and s.mp3 is left out of y_2.
		// Splitting /i6_x/y_2_11 on its last '_' gives folder /i6_x/y_2 and count 11.
		assertEquals("[/i6_x_1, /i6_x/y_2_11]", classify("", 1));
		device.tap(R.id.ll_classify);
		GridView folders = (GridView) device.leaf().findViewById(R.id.gv_picture);
		// Grid child 1 is the second folder, y_2, shown with its picture count.
		assertEquals("y_2(11)", text(folders.getChildAt(1), R.id.tv_picture));
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		// settle lets the opened screen come up before it is read.
		device.settle();
		// This title uses full-width parentheses, unlike the lists' name(count).
		assertEquals("y_2（11）", text(device.leaf().getWindow().getDecorView(), R.id.tv_classify_pic_title));
		assertEquals(11, ((GridView) device.leaf().findViewById(R.id.gv_classify_picture)).getCount());
		device.back();
		tab(R.id.ll_music);
		// Under music the same folder counts only s.mp3.
		device.tapRow(list(), "y_2 (1)");
		assertEquals("[s.mp3]", rows().toString());
		assertEquals("y_2(1)", title());
	}

	/**
	 * Queries the library directly for one folder and kind, requires a 0 return and gives the
	 * entries as a list string.
	 */
	private static String classify(String folder, int kind) {
		ArrayList<String> out = new ArrayList<>();
		assertEquals(0, Netstorage.GetInstance().NSReadClassify(folder, out, kind));
		return out.toString();
	}

	/** The user i6user registers; the disk holds these files, empty ("/a/" is a folder), put there from another client. */
	private void user(String... paths) throws IOException {
		device.register("i6user", "secret1", "i6user@example.com");
		PictureActivityTest.put(paths);
	}

	/** The Classify tab's own screen (its tabs and title). */
	private Activity classify() {
		// device.top() is the main ActivityGroup, and while Classify is showing its current child
		// is the screen that owns the sub-tabs and the title.
		return ((ActivityGroup) device.top()).getLocalActivityManager().getCurrentActivity();
	}

	private void tab(int id) {
		device.tap(classify().findViewById(id));
	}

	private void assertTab(int tab, int text, boolean selected) {
		// A selected tab has the classfy_click background and yellow text; any other tab has
		// classfy_normal and white text.
		assertEquals(selected ? R.drawable.classfy_click : R.drawable.classfy_normal, shadowOf(classify().findViewById(tab).getBackground()).getCreatedFromResId());
		assertEquals(selected ? Color.YELLOW : Color.WHITE, ((TextView) classify().findViewById(text)).getCurrentTextColor());
	}

	/** The title over a folder's files. */
	private String title() {
		TextView title = (TextView) classify().findViewById(R.id.tv_file_title);
		// Gives null when the title is hidden, so hidden leftover text is never read as the
		// current title.
		return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
	}

	/** The list of the screen shown: a kind's list, or My disk's. */
	private int list() {
		// Kind screens carry fileList_myclass and My disk carries fileList, so checking the leaf
		// for the first picks the list that is shown.
		return device.leaf().findViewById(R.id.fileList_myclass) != null ? R.id.fileList_myclass : R.id.fileList;
	}

	private List<String> rows() {
		return device.texts(list(), R.id.file_name);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens a file's actions from its row's arrow and taps one. */
	private void act(String name, int button) {
		// The arrow shows the row's action buttons. The button ids repeat in every row, so the
		// loop taps the first one that is visible.
		device.tap(device.row(list(), name).findViewById(R.id.btn_arrow_Click));
		ViewGroup list = (ViewGroup) device.leaf().findViewById(list());
		for (int i = 0; i < list.getChildCount(); i++) {
			View b = list.getChildAt(i).findViewById(button);
			if (b != null && b.getVisibility() == View.VISIBLE) {
				device.tap(b);
				return;
			}
		}
		// Reached when no row shows the button, for instance when the arrow did not open the
		// actions.
		throw new AssertionError("no action shows");
	}
}
