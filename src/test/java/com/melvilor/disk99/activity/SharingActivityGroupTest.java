/*
 * Robolectric tests of the Sharing tab. Each test drives the app through a Device: it registers or
 * logs in users and creates and shares files directly through the Netstorage singleton, then opens
 * the Sharing tab and checks its hot list, a hot file's detail screen and a sharer's profile
 * screen. Netstorage acts for whoever registered or logged in last, so the order of register,
 * login and share calls decides who owns each share and who sees it. Widgets of the tab's
 * sub-screens are read from the main ActivityGroup's current local activity.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharingActivityGroupTest {
	/**
	 * JUnit builds a new test instance for each test method, so every test starts with its own
	 * Device.
	 */
	private final Device device = new Device();

	@Test
	public void theSubTabsSwitchTheScreenShown() {
		device.register("alice", "secret1", "alice@example.com");
		device.tap(R.id.ll_sharing);
		assertTrue(device.leaf() instanceof HotspotActivity);
		// The selected sub-tab's label is yellow. The other labels are white, as the next checks
		// show after switching.
		assertEquals(Color.YELLOW, color(R.id.tv_share_hot));
		device.tapInside(R.id.ll_my_friend);
		assertTrue(device.leaf() instanceof MyFriendActivity);
		assertEquals(Color.YELLOW, color(R.id.tv_share_friends));
		assertEquals(Color.WHITE, color(R.id.tv_share_hot));
		device.tapInside(R.id.ll_my_circle);
		assertTrue(device.leaf() instanceof MyCommunityActivity);
		device.tapInside(R.id.ll_hotspot);
		assertTrue(device.leaf() instanceof HotspotActivity);
		assertEquals(Color.WHITE, color(R.id.tv_share_cycles));
		// Only one child of the sharing container is VISIBLE after the switches.
		assertEquals(1, shown(R.id.sv_sharing_container));
	}

	@Test
	public void hotFilesAreThePublicSharesNewestFirst() {
		device.register("alice", "secret1", "alice@example.com");
		device.tap(R.id.ll_sharing);
		// Before anything has been shared, the empty-state background shows and the load-failure
		// text is set.
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.im_share_background).getVisibility());
		assertEquals("加载数据失败，请重试", text(device.leaf(), R.id.tv_share_null));
		register("bob");
		share("/trip.jpg", "西湖");
		share("/notes.txt", "");
		// plan.txt is shared only to a community, never to the public, so it must stay out of the
		// hot list checked below.
		Netstorage.GetInstance().NSCreateFile("/", "plan.txt", false);
		Netstorage.GetInstance().JoinCommunity("52001");
		Netstorage.GetInstance().ShareFileToCommunity("/plan.txt", "52001", "", 0, "plan.txt", "", "");
		// Logging back in as alice makes all three shares someone else's.
		login("alice");
		device.tap(R.id.ll_sharing);
		// notes.txt was shared after trip.jpg, so it comes first in the newest-first order.
		assertEquals(Arrays.asList("notes.txt", "trip.jpg"), device.texts(R.id.hotList, R.id.frient_messgeText));
		assertEquals(Arrays.asList("bob", "bob"), device.texts(R.id.hotList, R.id.frient_TextName));
		assertEquals(View.INVISIBLE, device.leaf().findViewById(R.id.im_share_background).getVisibility());
		// alice's own new public share shows only after the pull refresh, and then at the top.
		share("/mine.txt", "");
		device.pull(R.id.hotList);
		assertEquals(Arrays.asList("mine.txt", "notes.txt", "trip.jpg"), device.texts(R.id.hotList, R.id.frient_messgeText));
		device.tapRow(R.id.hotList, "trip.jpg");
		assertEquals("trip.jpg", text(device.top(MyHotDataActivity.class), R.id.tv_photo_name));
	}

	@Test
	public void aHotFileShowsItsShareAndIsSavedToMyDisk() {
		register("bob");
		share("/trip.jpg", "西湖");
		register("alice");
		openHot("trip.jpg");
		assertEquals("bob", text(device.top(), R.id.tv_user_name));
		assertEquals("bob的分享", text(device.top(), R.id.tv_user_share_name));
		assertEquals("西湖", text(device.top(), R.id.tv_photo_info));
		// The date text must have the form yyyy-MM-dd HH:mm:ss.
		assertTrue(text(device.top(), R.id.tv_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("查看原图", text(device.top(), R.id.title2));
		// The first touch on the save tab copies the file to alice's disk. The second touch gets
		// the already-saved toast instead of a second copy.
		device.touch(device.top().findViewById(R.id.tab_1));
		assertEquals("转存成功", device.toast());
		device.touch(device.top().findViewById(R.id.tab_1));
		assertEquals("文件已转存成功，不用重复转存！", device.toast());
		device.back();
		device.tap(R.id.ll_my_disk);
		// No assert follows; looking up trip.jpg's row in My disk is itself the check.
		device.row(R.id.fileList, "trip.jpg");
	}

	@Test
	public void aUsersProfileShowsHimAndHisPublicFiles() {
		// carol is registered before bob so that bob can add her as a friend and share c.txt to
		// her.
		register("carol");
		register("bob");
		share("/a.txt", "");
		share("/b.mp3", "");
		Netstorage.GetInstance().NSCreateFile("/", "c.txt", false);
		Netstorage.GetInstance().AddUserToFriendList("carol", "");
		Netstorage.GetInstance().ShareFileToUser("/c.txt", "carol", "", 0, "c.txt", "", "");
		login("carol");
		// carol follows bob, so his profile below offers to unfollow.
		Netstorage.GetInstance().AddUserToFriendList("bob", "");
		openHot("a.txt");
		device.tap(R.id.iv_user_photo);
		HotPersonInfomationActivity profile = device.top(HotPersonInfomationActivity.class);
		assertEquals("bob", text(profile, R.id.tv_user_name));
		assertEquals("10002", text(profile, R.id.tv_user_id));
		assertEquals("1", text(profile, R.id.tv_grade_number));
		assertEquals("VIP0", text(profile, R.id.tv_grade_vip));
		// The share count of 3 includes c.txt, which went to carol alone, while the gallery below
		// shows only the two public files.
		assertEquals("3", text(profile, R.id.tv_share_number));
		// This is bob's single follow, of carol.
		assertEquals("1", text(profile, R.id.tv_attention_number));
		assertEquals("取消关注", text(profile, R.id.btn_attention));
		AdapterView<?> gallery = (AdapterView<?>) profile.findViewById(R.id.gallery);
		assertEquals(2, gallery.getCount());
		// b.mp3 was shared after a.txt, so it comes first.
		assertEquals("b.mp3", text(gallery.getAdapter().getView(0, null, gallery), R.id.tv_share_image_name));
		gallery.performItemClick(null, 0, 0);
		// performItemClick bypasses the Device helpers, so settle lets the detail screen start
		// before it is read.
		device.settle();
		assertEquals("b.mp3", text(device.top(MyHotDataActivity.class), R.id.tv_photo_name));
	}

	@Test
	public void aUserIsFollowedAndUnfollowedFromHisShareAndHisProfile() {
		register("bob");
		share("/a.txt", "");
		register("alice");
		openHot("a.txt");
		assertEquals("加关注", text(device.top(), R.id.btn_look));
		device.tap(R.id.btn_look);
		assertEquals("已关注成功", device.toast());
		assertEquals("取消关注", text(device.top(), R.id.btn_look));
		// IsMyFriend returns 0 while bob is followed. After the unfollow at the end, it returns
		// non-zero.
		assertEquals(0, Netstorage.GetInstance().IsMyFriend("bob"));
		device.tap(R.id.btn_look);
		assertEquals("取消关注成功", device.toast());
		assertEquals("加关注", text(device.top(), R.id.btn_look));
		device.tap(R.id.iv_user_photo);
		assertEquals("加关注", text(device.top(HotPersonInfomationActivity.class), R.id.btn_attention));
		device.tap(R.id.btn_attention);
		assertEquals("已关注成功", device.toast());
		assertEquals("取消关注", text(device.top(), R.id.btn_attention));
		device.tap(R.id.btn_attention);
		assertEquals("取消关注成功", device.toast());
		assertTrue(Netstorage.GetInstance().IsMyFriend("bob") != 0);
	}

	/** A share of a user already followed offers to unfollow him: the first tap does not follow him again. */
	@Test
	public void theFollowStateIsLoadedOnTheHotFile() {
		register("bob");
		share("/a.txt", "");
		register("alice");
		Netstorage.GetInstance().AddUserToFriendList("bob", "");
		openHot("a.txt");
		assertEquals("取消关注", text(device.top(), R.id.btn_look));
		device.tap(R.id.btn_look);
		assertEquals("取消关注成功", device.toast());
		assertTrue(Netstorage.GetInstance().IsMyFriend("bob") != 0);
	}

	/** A new user registers through the app, on a device that forgets the account before. */
	private void register(String name) {
		device.forget();
		device.register(name, "secret1", name + "@example.com");
	}

	private void login(String name) {
		// The remembered account is cleared first, as in register, before logging in with the
		// shared test password.
		device.forget();
		device.login(name, "secret1");
	}

	/** The logged-in user has this file (empty) and shares it to the public. */
	private static void share(String path, String description) {
		// For "/trip.jpg", name is "trip.jpg" and the parent passed to NSCreateFile is "/".
		String name = path.substring(path.lastIndexOf('/') + 1);
		Netstorage.GetInstance().NSCreateFile(path.substring(0, path.lastIndexOf('/') + 1), name, false);
		Netstorage.GetInstance().ShareFileToPublic(path, "", 320, name, "", description);
	}

	/** The Sharing tab, then a hot file's detail. */
	private void openHot(String name) {
		device.tap(R.id.ll_sharing);
		device.tapRow(R.id.hotList, name);
		device.top(MyHotDataActivity.class);
	}

	/** The Sharing tab's screen, inside the main screen. */
	private android.app.Activity sharing() {
		// The top activity must be an ActivityGroup; otherwise the cast throws.
		return ((android.app.ActivityGroup) device.top()).getLocalActivityManager().getCurrentActivity();
	}

	private int color(int id) {
		return ((TextView) sharing().findViewById(id)).getCurrentTextColor();
	}

	/** How many children of a container show. */
	private int shown(int id) {
		android.view.ViewGroup group = (android.view.ViewGroup) sharing().findViewById(id);
		int n = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Only VISIBLE children count; INVISIBLE and GONE children are left out.
			n += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/**
	 * There are two overloads because Activity and View both have findViewById but share no type.
	 * Each throws if the id is missing or is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
