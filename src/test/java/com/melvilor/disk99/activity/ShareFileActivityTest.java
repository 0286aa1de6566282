package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.standin.Server;
import com.melvilor.disk99.standin.Shares;
import com.umeng.api.sns.UMSnsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShareFileActivityTest {
	private final Device device = new Device();

	@Test
	public void aFileSharedToThePublicGetsALinkToSpread() throws Exception {
		// The files are created through the library after registering, and reopening makes My disk
		// list them.
		alice("report.txt");
		reopen();
		share("report.txt");
		// A file that is not shared yet has no cancel button.
		assertEquals(View.GONE, device.top().findViewById(R.id.btn_cancel_share).getVisibility());
		device.type(R.id.et_file_share_describe, "季度报告");
		device.tap(R.id.btn_share_to_people);
		String link = device.top(ShareToPublicActivity.class).getIntent().getStringExtra("Share_File_Web_Link");
		// The link is served with HTTP 200.
		assertEquals(200, open(link));
		// The text spread is the link, a newline, then the description.
		String text = link + "\n季度报告";
		device.touch(device.top().findViewById(R.id.rl_share_sina));
		assertEquals("sina", UMSnsService.lastPlatform);
		assertEquals(text, UMSnsService.lastText);
		device.touch(device.top().findViewById(R.id.rl_share_tencent));
		assertEquals("tenc", UMSnsService.lastPlatform);
		assertEquals(text, UMSnsService.lastText);
		device.touch(device.top().findViewById(R.id.rl_share_sms));
		Intent sms = device.outside.get(device.outside.size() - 1);
		// The SMS intent carries the same text as its body.
		assertEquals(text, sms.getStringExtra("sms_body"));
		device.touch(device.top().findViewById(R.id.rl_share_mail));
		AlertDialog wrong = (AlertDialog) device.dialog();
		((EditText) wrong.findViewById(R.id.file_name)).setText("bob");
		// A name that is not an address keeps the dialog open; only the negative button closes it.
		device.tap(wrong.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(wrong.getWindow().getDecorView().isAttachedToWindow());
		device.tap(wrong.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(wrong.getWindow().getDecorView().isAttachedToWindow());
		device.touch(device.top().findViewById(R.id.rl_share_mail));
		AlertDialog dialog = (AlertDialog) device.dialog();
		((EditText) dialog.findViewById(R.id.file_name)).setText("bob@example.com");
		device.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("邮件已成功发送", device.toast());
		Properties mail = Shares.mails().get(0);
		assertEquals("bob@example.com", mail.getProperty("to"));
		// The mail goes to the typed address, and its body contains the link.
		assertTrue(mail.getProperty("body").contains(link));
		device.back();
		// Back on My disk, the row shows the share marker.
		assertTrue(shared("report.txt"));
	}

	@Test
	public void aFileIsSharedToTheFriendsTicked() {
		alice("report.txt");
		reopen();
		for (String friend : new String[] {"bob", "bonnie", "carol", "dave"}) {
			// Each friend gets an account and is added to the friend list.
			Netstorage.GetInstance().QuickRegister(friend, "secret1", friend + "@example.com", null);
			Netstorage.GetInstance().AddUserToFriendList(friend, "");
		}
		// dave's account is gone: he is left out, the others show.
		drop("dave");
		share("report.txt");
		device.type(R.id.et_file_share_describe, "给你们看看");
		device.tap(R.id.btn_share_to_friend);
		device.top(ShareToFriendActivity.class);
		// Three of the four friends show, with dave left out.
		assertEquals(3, grid().getCount());
		device.tap(R.id.ll_release_share);
		assertEquals("您还没有选择好友!", device.toast());
		// Search ignores case: "BO" matches bob and bonnie, so 2 cells show.
		device.type(R.id.et_share_search, "BO");
		device.tap(R.id.bt_search);
		assertEquals(2, grid().getCount());
		tick("bonnie");
		// Back clears the search and shows all 3 again; bonnie stays ticked.
		device.back();
		assertEquals(3, grid().getCount());
		tick("carol");
		// The count shows two ticked, bonnie from the search and carol from the full list.
		assertEquals("（已选2人）", ((TextView) device.top().findViewById(R.id.tv_share_list_count)).getText().toString());
		// bonnie, unfollowed meanwhile, takes no share: the failure shows and the page stays.
		Netstorage.GetInstance().DeleteUserFromFriendList("bonnie", "");
		device.tap(R.id.ll_release_share);
		assertEquals("分享失败，该用户不是我的好友！", device.toast());
		// The share screen stays open after the failure.
		device.top(ShareToFriendActivity.class);
		// With bonnie a friend again, the same selection succeeds and returns to My disk.
		Netstorage.GetInstance().AddUserToFriendList("bonnie", "");
		device.tap(R.id.ll_release_share);
		assertEquals("分享成功!", device.toast());
		assertTrue(device.leaf() instanceof MyDiskActivity);
		assertTrue(shared("report.txt"));
		// Both records carry the description, oldest first: bonnie, then carol.
		assertEquals("friend bonnie 给你们看看|friend carol 给你们看看", shares());
	}

	@Test
	public void aFileIsSharedToTheCommunitiesTicked() throws IOException {
		alice("report.txt");
		reopen();
		Netstorage.GetInstance().JoinCommunity("52001");
		Netstorage.GetInstance().JoinCommunity("52003");
		// 读书会 is closed on the server: it is left out, the others show.
		Netstorage.GetInstance().JoinCommunity("52002");
		close("52002");
		share("report.txt");
		device.tap(R.id.btn_share_to_community);
		device.top(ShareToCommActivity.class);
		// Two of the three communities joined show.
		assertEquals(2, grid().getCount());
		tick("摄影爱好者");
		tick("Android开发");
		// Left meanwhile, 摄影爱好者 takes no share: the failure shows and the page stays.
		Netstorage.GetInstance().ExitCommunity("52001");
		device.tap(R.id.ll_release_share);
		assertEquals("分享失败，用户已经不是该圈子成员！", device.toast());
		// Ticking the same cell again unticks it, so only 52003 takes the share.
		tick("摄影爱好者");
		device.tap(R.id.ll_release_share);
		assertEquals("分享成功!", device.toast());
		assertTrue(device.leaf() instanceof MyDiskActivity);
		assertTrue(shared("report.txt"));
		// Only the community 52003 record exists, so the failed attempt recorded nothing.
		assertEquals("community 52003", shares());
	}

	@Test
	public void cancellingEndsEveryShareOfTheFile() throws Exception {
		alice("report.txt", "notes.txt");
		Netstorage n = Netstorage.GetInstance();
		n.QuickRegister("bob", "secret1", "bob@example.com", null);
		n.AddUserToFriendList("bob", "");
		n.JoinCommunity("52002");
		// All shares are made through the library before the app reopens, so My disk sees them on
		// launch.
		n.ShareFileToPublic("/report.txt", "", 320, "report.txt", "", "");
		n.ShareFileToUser("/report.txt", "bob", "", 0, "report.txt", "", "");
		n.ShareFileToCommunity("/report.txt", "52002", "", 0, "report.txt", "", "");
		n.ShareFileToPublic("/notes.txt", "", 320, "notes.txt", "", "");
		// The links are read before the cancel so they can be fetched afterwards.
		String link = link("/report.txt");
		String notes = link("/notes.txt");
		reopen();
		assertTrue(shared("report.txt"));
		share("report.txt");
		device.tap(R.id.btn_cancel_share);
		assertEquals("取消分享成功！", device.toast());
		assertTrue(device.leaf() instanceof MyDiskActivity);
		// Cancelling clears the marker on report.txt but not on notes.txt.
		assertFalse(shared("report.txt"));
		assertTrue(shared("notes.txt"));
		// Only notes' public record is left; the public, friend and community shares of report.txt
		// are all gone.
		assertEquals("public", shares());
		// The cancelled link now returns 404, while the other file's link still works.
		assertEquals(404, open(link));
		assertEquals(200, open(notes));
	}

	@Test
	public void withNoFriendsOrCommunitiesThereIsNoOneToShareWith() throws IOException {
		alice("report.txt");
		reopen();
		share("report.txt");
		device.tap(R.id.btn_share_to_friend);
		// With no friends, the screen shows a hint and the share button is disabled.
		assertEquals("你还没有好友呢，请从客户端或者网页寻找好友吧", ((TextView) device.top(ShareToFriendActivity.class).findViewById(R.id.tv_no_friend)).getText().toString());
		assertFalse(device.top().findViewById(R.id.ll_release_share).isEnabled());
		device.back();
		device.tap(R.id.btn_share_to_community);
		assertEquals("你还没有圈子呢，请从客户端或者网页寻找圈子吧", ((TextView) device.top(ShareToCommActivity.class).findViewById(R.id.tv_no_friend)).getText().toString());
		assertFalse(device.top().findViewById(R.id.ll_release_share).isEnabled());
		device.back();
		// With only a friend whose account is gone and a community the server closed, neither loads:
		// there is nothing to search.
		Netstorage.GetInstance().QuickRegister("dave", "secret1", "dave@example.com", null);
		Netstorage.GetInstance().AddUserToFriendList("dave", "");
		drop("dave");
		Netstorage.GetInstance().JoinCommunity("52002");
		close("52002");
		device.tap(R.id.btn_share_to_friend);
		// A friend whose account is gone makes the friend list fail to load; the toast shows, and
		// search is disabled.
		assertEquals("加载9友失败，该用户不存在", device.toast());
		assertFalse(device.top(ShareToFriendActivity.class).findViewById(R.id.bt_search).isEnabled());
		device.back();
		device.tap(R.id.btn_share_to_community);
		assertEquals("加载圈子失败，目标不存在", device.toast());
		assertFalse(device.top(ShareToCommActivity.class).findViewById(R.id.bt_search).isEnabled());
		// No share records were created.
		assertEquals("", shares());
	}

	/** The server drops an account: it is no longer there to be looked up. */
	private static void drop(String account) {
		// Removing the account's properties file from the server store is what makes the account
		// disappear.
		new File(Server.get().store, "accounts/" + account + ".properties").delete();
	}

	/** The server closes a community: it is no longer there to be looked up. */
	private static void close(String community) throws IOException {
		Path data = new File(Server.get().store, "communities.properties").toPath();
		// Rewrites the file without lines whose key starts with the id plus a dot; for 52002,
		// "52002." keeps lines of an id like 520021.
		Files.write(data, Files.readAllLines(data).stream().filter(l -> !l.startsWith(community + ".")).collect(Collectors.toList()));
	}

	/** The link the server gives for one of the user's files, or null. */
	private static String link(String path) {
		StringBuffer link = new StringBuffer();
		// A zero return means success and the filled buffer is the link; any other code gives
		// null.
		return Netstorage.GetInstance().GetWebLinkString(path, link) == 0 ? link.toString() : null;
	}

	private GridView grid() {
		return (GridView) device.top().findViewById(R.id.gv_share_to_friend);
	}

	/** Ticks the grid's cell of this friend or community. */
	private void tick(String name) {
		GridView grid = grid();
		// Only cells that are laid out are searched; if none matches, the test fails with an
		// AssertionError.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_share_to_friend)).getText().toString().equals(name)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				device.settle();
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** The server's shares, oldest first: audience, to whom, description. */
	private static String shares() {
		StringBuilder s = new StringBuilder();
		for (Properties p : Shares.records()) {
			// Records are joined with "|". Each is audience, to and description, trimmed, so
			// "public" with nothing after it stands alone.
			s.append(s.length() == 0 ? "" : "|").append((p.getProperty("audience") + " " + p.getProperty("to") + " " + p.getProperty("description")).trim());
		}
		return s.toString();
	}

	/** alice registers and has these files (empty ones) in her disk's root. */
	private void alice(String... files) {
		device.register("alice", "secret1", "alice@example.com");
		for (String f : files) {
			// Each file is created empty in the root through the library.
			Netstorage.GetInstance().NSCreateFile("/", f, false);
		}
	}

	/** The app starts again: My disk shows what the server holds now. */
	private void reopen() {
		device.restart();
		device.launch();
	}

	private boolean shared(String name) {
		// The row's share marker is visible only for a shared file.
		return device.row(R.id.fileList, name).findViewById(R.id.file_share).getVisibility() == View.VISIBLE;
	}

	/** Opens the file's actions from its row and taps share. */
	private void share(String name) {
		// The row's arrow opens that file's actions inside the list; the first child holding a
		// share button is then tapped.
		device.tap(device.row(R.id.fileList, name).findViewById(R.id.btn_arrow_Click));
		ViewGroup list = (ViewGroup) device.leaf().findViewById(R.id.fileList);
		for (int i = 0; i < list.getChildCount(); i++) {
			View button = list.getChildAt(i).findViewById(R.id.btn_share);
			if (button != null) {
				device.tap(button);
				break;
			}
		}
		// Expects the share screen on top afterwards.
		device.top(ShareFileActivity.class);
	}

	private static int open(String link) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		try {
			// HttpURLConnection throws on an error status, so the body read is skipped there.
			c.getInputStream().readAllBytes();
		} catch (java.io.IOException e) {
			// an error status: no body to read
		}
		// The status code can still be read after that exception, e.g. 404 for a cancelled link.
		return c.getResponseCode();
	}
}
