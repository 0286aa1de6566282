/*
 * Drives the disk-browsing screen end to end under Robolectric. Each test registers a user, lays
 * out that user's tree directly in the server's storage, launches the app through Device, and then
 * taps, types and presses keys as a user would. Afterwards it checks the list, toasts, dialogs and
 * the server's files. The helpers at the bottom read the list back through its
 * ExpandableListAdapter, one group per file. They also wrap the menu popup, the per-row action row
 * and dialog confirmation, so the tests read as user steps rather than view lookups. aliceWith
 * places the server files after restart and before launch, so the first listing already holds
 * them.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.R;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.standin.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDiskActivityTest {
	/**
	 * A fresh Device for every test, since JUnit builds a new instance per test method; every
	 * helper below acts on this one.
	 */
	private final Device device = new Device();

	/** alice registers; her files are put on the server from another client; the app starts again. */
	private void aliceWith(String... files) {
		device.register("alice", "secret1", "alice@example.com");
		device.restart();
		for (String file : files) {
			// Each argument is either a bare path, meaning a folder, or "path:size", meaning a
			// file of that many bytes: "/B.TXT:1536" splits into "/B.TXT" and 1536.
			String[] pathAndSize = file.split(":");
			if (pathAndSize.length == 1) {
				// The folder is made straight in the server's storage, together with any missing
				// parents.
				Server.get().file("alice", file).mkdirs();
			} else {
				device.serverFile("alice", pathAndSize[0], Integer.parseInt(pathAndSize[1]));
			}
		}
		device.launch();
		// The launch must end on the disk screen as the innermost activity, or the test stops
		// here.
		assertTrue(device.leaf() instanceof MyDiskActivity);
	}

	@Test
	public void myDiskListsTheRootFoldersFirst() {
		aliceWith("/B.TXT:1536", "/Docs", "/a.mp3:100");
		assertEquals("我的网盘", text(device.leaf(), R.id.tv_current_path));
		// Folders come before files, and the built-in 手机相册 folder shows although no argument made
		// it. Among files "a.mp3" precedes "B.TXT", so names compare without regard to case.
		assertEquals(Arrays.asList("Docs", "手机相册", "a.mp3", "B.TXT"), names());
		View row = device.row(R.id.fileList, "B.TXT");
		// 1536 bytes is shown as 1536 / 1024 = 1.5 KB.
		assertEquals("1.5KB", text(row, R.id.file_size));
		assertTrue(text(row, R.id.file_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(R.drawable.txt_icon, shadowOf(((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());
		// A folder row keeps the size view's space but hides it: INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, device.row(R.id.fileList, "Docs").findViewById(R.id.file_size).getVisibility());
	}

	/** The server can't read alice's tree: the root comes back empty. */
	@Test
	public void anEmptyRootShowsTheErrorDialogWhoseButtonLeaves() throws Exception {
		device.register("alice", "secret1", "alice@example.com");
		device.restart();
		// The tree is emptied and its root path is then made an ordinary file, so the path exists
		// but can't be listed as a folder.
		File tree = Server.get().file("alice", "");
		deleteAll(tree);
		assertTrue(tree.createNewFile());
		device.launch();
		AlertDialog dialog = (AlertDialog) device.dialog();
		assertEquals("异常提醒", shadowOf(dialog).getTitle().toString());
		device.tap(dialog.findViewById(R.id.user_Button));
		// After the dialog's button no activity is left, so the app has closed.
		assertNull(device.top());
	}

	@Test
	public void aFolderOpensAndBackGoesUpThenLeaves() {
		aliceWith("/Docs/a.txt:1");
		device.tapRow(R.id.fileList, "Docs");
		assertEquals("Docs", text(device.leaf(), R.id.tv_current_path));
		assertEquals(Arrays.asList("a.txt"), names());
		// The up button returns to the root. Back does the same from a reopened folder, and a
		// second Back at the root leaves the app.
		device.tap(R.id.PreviousPage);
		assertEquals("我的网盘", text(device.leaf(), R.id.tv_current_path));
		device.tapRow(R.id.fileList, "Docs");
		device.back();
		assertEquals(Arrays.asList("Docs", "手机相册"), names());
		device.back();
		assertNull(device.top());
	}

	@Test
	public void aFolderIsCreatedFromTheMenu() {
		aliceWith();
		create("Music");
		assertEquals("新建文件夹成功", device.toast());
		assertEquals(Arrays.asList("Music", "手机相册"), names());
		assertTrue(Server.get().file("alice", "/Music").isDirectory());
		device.tapRow(R.id.fileList, "Music");
		// A newly created folder opens to the empty-folder view.
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ll_directory_null).getVisibility());
	}

	@Test
	public void aFileIsRenamedKeepingItsExtension() {
		aliceWith("/a.txt:5");
		AlertDialog dialog = rowAction("a.txt", R.id.btn_rename);
		// The rename field is prefilled without the extension. Typing "b" yields "b.txt", so the
		// extension is added back.
		assertEquals("a", ((EditText) dialog.findViewById(R.id.file_name)).getText().toString());
		confirm(dialog, R.id.file_name, "b");
		assertEquals("重命名成功", device.toast());
		// 手机相册 is listed ahead of b.txt because folders always come first.
		assertEquals(Arrays.asList("手机相册", "b.txt"), names());
		assertTrue(Server.get().file("alice", "/b.txt").exists());
		assertFalse(Server.get().file("alice", "/a.txt").exists());
	}

	@Test
	public void aFileAndAFolderAreDeleted() {
		aliceWith("/a.txt:5", "/Docs/b.txt:5");
		// Each delete also checks the confirmation wording, which differs for a file and a folder.
		delete("a.txt", "是否删除a.txt文件?");
		delete("Docs", "是否删除Docs文件夹?");
		assertEquals(Arrays.asList("手机相册"), names());
		assertFalse(Server.get().file("alice", "/a.txt").exists());
		// The folder is gone together with its content b.txt.
		assertFalse(Server.get().file("alice", "/Docs").exists());
	}

	/** 32 files whose sizes, in name order, made a sort that never said "equal" break its contract. */
	@Test
	public void filesSortBySizeUpAndDown() {
		// The order of these sizes matters, not just their counts. Thirty-two entries is the
		// length at which Java's TimSort stops using plain binary insertion and starts merging
		// runs, which is where it detects a comparator that breaks its contract.
		int[] sizes = {1, 2, 2, 1, 1, 1, 1, 2, 2, 3, 3, 1, 2, 1, 1, 2, 2, 3, 2, 1, 1, 3, 2, 3, 2, 3, 2, 2, 1, 1, 1, 2};
		String[] files = new String[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			// Zero-padded names keep name order equal to index order: index 0 gives
			// "/sizes/f01:1", index 31 gives "/sizes/f32:2".
			files[i] = String.format("/sizes/f%02d:%d", i + 1, sizes[i]);
		}
		aliceWith(files);
		device.tapRow(R.id.fileList, "sizes");
		sort(R.id.menu_btn_sortSize, R.id.menu_btn_rangeUp);
		// Only the sizes are compared, so the order among files of equal size doesn't matter.
		assertEquals(sorted(sizes, true), sizes());
		// Leaving and reopening the folder means the descending sort works on a newly opened
		// listing, not on the ascending result.
		device.back();
		device.tapRow(R.id.fileList, "sizes");
		sort(R.id.menu_btn_sortSize, R.id.menu_btn_rangeDown);
		assertEquals(sorted(sizes, false), sizes());
	}

	@Test
	public void aSearchHitOpensInItsFolder() {
		aliceWith("/Docs/Work/Report2.doc:1", "/Docs/report.txt:1", "/Docs/Work/reports", "/readme.txt:1");
		search("report");
		// The search ignores case and finds folders as well as files, listing folders first.
		// readme.txt does not contain the keyword and is left out.
		assertEquals(Arrays.asList("reports", "report.txt", "Report2.doc"), names());
		// Each hit shows its parent path, written under the root's label.
		assertEquals("/我的网盘/Docs/Work", text(device.row(R.id.fileList, "Report2.doc"), R.id.file_parePath));
		assertEquals("/我的网盘/Docs", text(device.row(R.id.fileList, "report.txt"), R.id.file_parePath));
		// Tapping a hit opens the folder that holds it, with the hit's group expanded. Group 1 is
		// Report2.doc, after the folder "reports".
		device.tapRow(R.id.fileList, "Report2.doc");
		assertEquals("Work", text(device.leaf(), R.id.tv_current_path));
		assertEquals(Arrays.asList("reports", "Report2.doc"), names());
		assertTrue(list().isGroupExpanded(1));
		// Menu in this folder, and in its parent, both opened by the search only.
		device.press(KeyEvent.KEYCODE_MENU);
		device.outside();
		device.back();
		assertEquals("Docs", text(device.leaf(), R.id.tv_current_path));
		device.press(KeyEvent.KEYCODE_MENU);
		assertNotNull(device.popup().findViewById(R.id.ll_popmenu_creat));
	}

	// ---- rules ----

	@Test
	public void createRefusesEmptyIllegalTakenAndReservedNames() {
		aliceWith();
		AlertDialog dialog = menu(R.id.ll_popmenu_creat);
		// An empty name is refused and the dialog stays attached, so the same dialog takes the
		// next attempt.
		confirm(dialog, R.id.file_create, "");
		assertEquals("请输入文件名", device.toast());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		confirm(dialog, R.id.file_create, "a*b");
		assertEquals("文件夹名中含非法字符，新建失败", device.toast());
		// create() opens a fresh dialog from the menu for each name.
		create("手机相册");
		assertEquals("文件名已存在，新建失败", device.toast());
		create("回收站");
		assertEquals("文件夹不能新建为回收站", device.toast());
		// None of the refused attempts left anything behind.
		assertEquals(Arrays.asList("手机相册"), names());
	}

	@Test
	public void renameRefusesIllegalTakenAndReservedNames() {
		aliceWith("/a.txt:5", "/b.txt:5", "/Docs");
		// "b" plus the kept extension is "b.txt", which already exists.
		rename("a.txt", "b");
		assertEquals("文件名已存在，重命名失败", device.toast());
		rename("a.txt", "x?y");
		assertEquals("文件名中含非法字符，重命名失败", device.toast());
		rename("Docs", "我的分享");
		assertEquals("文件夹不能重命名为我的分享", device.toast());
		assertEquals(Arrays.asList("Docs", "手机相册", "a.txt", "b.txt"), names());
	}

	@Test
	public void everySortKeepsFoldersFirst() {
		aliceWith("/Zed", "/b.TXT:3", "/c.doc:1", "/a.zip:2");
		sort(R.id.menu_btn_sortName, R.id.menu_btn_rangeDown);
		// Names descending: c, b, a, with the folders held on top.
		assertEquals(Arrays.asList("Zed", "手机相册", "c.doc", "b.TXT", "a.zip"), names());
		// Type order goes by extension without regard to case: doc < TXT < zip ascending, reversed
		// when descending.
		sort(R.id.menu_btn_sortType, R.id.menu_btn_rangeUp);
		assertEquals(Arrays.asList("Zed", "手机相册", "c.doc", "b.TXT", "a.zip"), names());
		sort(R.id.menu_btn_sortType, R.id.menu_btn_rangeDown);
		assertEquals(Arrays.asList("Zed", "手机相册", "a.zip", "b.TXT", "c.doc"), names());
		sort(R.id.menu_btn_sortName, R.id.menu_btn_rangeUp);
		assertEquals(Arrays.asList("Zed", "手机相册", "a.zip", "b.TXT", "c.doc"), names());
	}

	/** Hits are looked for below the folder only, in any case; Back returns to the folder; no hit shows the "nothing found" view. */
	@Test
	public void searchLooksBelowTheCurrentFolder() {
		aliceWith("/Docs/A/NOTES.txt:1", "/Docs/notes", "/notes.txt:1");
		device.tapRow(R.id.fileList, "Docs");
		search("note");
		// NOTES.txt, two levels down, matches "note" despite its case. /notes.txt lies above the
		// current folder and is not found.
		assertEquals(Arrays.asList("notes", "NOTES.txt"), names());
		assertEquals("/我的网盘/Docs", text(device.row(R.id.fileList, "notes"), R.id.file_parePath));
		device.back();
		assertEquals("Docs", text(device.leaf(), R.id.tv_current_path));
		assertEquals(Arrays.asList("A", "notes"), names());
		search("nothing");
		assertEquals(Arrays.asList(), names());
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ll_search_null).getVisibility());
	}

	/** A phone without mobile data, on wifi: the network change is told, not a crash. */
	@Test
	public void aNetworkChangeWithoutMobileDataTellsOfWifi() {
		aliceWith();
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// There is no mobile network info at all; only wifi reports connected.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// settle lets the receiver run and post its toast before it is read.
		device.settle();
		assertEquals("您目前处于WIFI连线模式", device.toast());
	}

	// ---- helpers ----

	private ExpandableListView list() {
		return (ExpandableListView) device.leaf().findViewById(R.id.fileList);
	}

	/** The names of the list's rows, top first, as scrolling through it shows them. */
	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (FileInfo f : rows()) {
			names.add(f.Name);
		}
		return names;
	}

	private List<Long> sizes() {
		List<Long> sizes = new ArrayList<>();
		for (FileInfo f : rows()) {
			sizes.add(f.Size);
		}
		return sizes;
	}

	private List<FileInfo> rows() {
		ExpandableListAdapter adapter = list().getExpandableListAdapter();
		List<FileInfo> rows = new ArrayList<>();
		// Only groups are read, one per file; children of expanded groups are not counted.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			rows.add((FileInfo) adapter.getGroup(i));
		}
		return rows;
	}

	private static List<Long> sorted(int[] sizes, boolean up) {
		List<Long> list = new ArrayList<>();
		for (int size : sizes) {
			list.add((long) size);
		}
		// A null comparator sorts by natural order, which is ascending; reverseOrder gives
		// descending.
		list.sort(up ? null : java.util.Collections.reverseOrder());
		return list;
	}

	private static String text(Object in, int id) {
		// Takes either a View, such as a row, or an Activity, and looks the id up inside it.
		View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Menu key, then a touch on an item of the menu_function popup; the dialog it opens, if any. */
	private AlertDialog menu(int item) {
		device.press(KeyEvent.KEYCODE_MENU);
		device.touch(device.popup().findViewById(item));
		// This is the latest dialog Robolectric has seen, which may be an older one if the item
		// opened none.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void create(String name) {
		confirm(menu(R.id.ll_popmenu_creat), R.id.file_create, name);
	}

	private void sort(int by, int direction) {
		// The sort item opens a second popup, where the key and then the direction are tapped, in
		// that order.
		menu(R.id.ll_popmenu_range);
		device.tap(device.popup().findViewById(by));
		device.tap(device.popup().findViewById(direction));
	}

	private void search(String keyword) {
		device.type(R.id.targetName, keyword);
		device.tap(R.id.btn_search);
	}

	/** The row's arrow opens its action row, whose button is tapped; the dialog it opens, if any. */
	private AlertDialog rowAction(String name, int button) {
		View row = device.row(R.id.fileList, name);
		// The row view is mapped to its flat position, then to its packed position and group
		// index. The arrow is tapped only when that group is not already open, so a row left open
		// by an earlier action is not tapped again.
		if (!list().isGroupExpanded(ExpandableListView.getPackedPositionGroup(list().getExpandableListPosition(list().getPositionForView(row))))) {
			device.tap(row.findViewById(R.id.btn_arrow_Click));
		}
		// The action button is looked up by id on the current screen, now that the action row is
		// showing.
		device.tap(button);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void rename(String row, String name) {
		confirm(rowAction(row, R.id.btn_rename), R.id.file_name, name);
	}

	private void delete(String row, String question) {
		rowAction(row, R.id.btn_delete);
		// The delete confirmation is a popup window, not a dialog, so its text and OK button are
		// found through device.popup().
		assertEquals(question, text(device.popup(), R.id.menu_delFileText));
		device.tap(device.popup().findViewById(R.id.menu_delOk));
		assertEquals("删除成功", device.toast());
	}

	private void confirm(AlertDialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
		// Setting the field's text and pressing the positive button stands for typing and OK.
		device.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		// Children go first, because File.delete fails on a non-empty folder.
		f.delete();
	}
}
