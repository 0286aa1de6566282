/*
 * Covers the Sharing tab's communities view and a community's profile. bobSharesToCommunities
 * prepares two communities with bob's shares, then logs alice in. alice joins or leaves through
 * Netstorage or the profile's button, and the list reflects the change after a pull. From a
 * share's detail screen the share can be saved into alice's disk, or the community's profile can
 * be opened with its members, shares and join state.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class MyCommunityActivityTest {
	private final Device device = new Device();

	@Test
	public void communitiesListTheSharesOfThoseJoined() {
		bobSharesToCommunities();
		communities();
		// alice has not joined a community yet, so the list shows its empty text.
		assertEquals("您还没有添加圈子", text(device.leaf(), R.id.tv_share_null));
		// Joined through the library directly, so the screen shows it only after a pull.
		Netstorage.GetInstance().JoinCommunity("52001");
		device.pull(R.id.hotList);
		// Only 52001's shares are listed; bob's x.txt in 52002 is left out because alice has not
		// joined that community.
		assertEquals(Arrays.asList("guide.txt", "album"), device.texts(R.id.hotList, R.id.frient_messgeText));
		assertEquals(Arrays.asList("52001", "52001"), device.texts(R.id.hotList, R.id.frient_commutityname));
		assertEquals(Arrays.asList("bob", "bob"), device.texts(R.id.hotList, R.id.frient_TextName));
		// A shared folder opens in the same list and shows its contents.
		device.tapRow(R.id.hotList, "album");
		assertEquals(Arrays.asList("c.txt"), device.texts(R.id.hotList, R.id.frient_messgeText));
		device.back();
		// Pulls in an empty folder leave it shown: the root list does not take its place.
		Netstorage.GetInstance().NSCreateFile("/", "blank", true);
		// alice shares an empty folder to 52001, so it appears in the community list.
		Netstorage.GetInstance().ShareFileToCommunity("/blank", "52001", "", 0, "blank", "", "");
		device.pull(R.id.hotList);
		device.tapRow(R.id.hotList, "blank");
		device.pull(R.id.hotList);
		device.pull(R.id.hotList);
		assertEquals(Arrays.asList(), device.texts(R.id.hotList, R.id.frient_messgeText));
		device.back();
		// A shared file opens its detail screen, whose info line is the share's description.
		device.tapRow(R.id.hotList, "guide.txt");
		MyFriendDataActivity detail = device.top(MyFriendDataActivity.class);
		assertEquals("攻略", text(detail, R.id.tv_photo_info));
		// tab_1 saves the share into alice's own disk.
		device.touch(detail.findViewById(R.id.tab_1));
		assertEquals("转存成功", device.toast());
		// Out of the community, its share is no longer there to save.
		Netstorage.GetInstance().ExitCommunity("52001");
		device.touch(detail.findViewById(R.id.tab_1));
		assertEquals("网络问题，转存失败", device.toast());
		device.back();
		device.tap(R.id.ll_my_disk);
		// The file saved earlier is listed at the root of My disk.
		device.row(R.id.fileList, "guide.txt");
	}

	@Test
	public void aCommunitysProfileIsJoinedAndLeft() {
		bobSharesToCommunities();
		Netstorage.GetInstance().JoinCommunity("52001");
		communities();
		device.tapRow(R.id.hotList, "guide.txt");
		// The avatar on the detail screen opens the community's profile.
		device.tap(R.id.iv_user_photo);
		CyclesInfomationActivity profile = device.top(CyclesInfomationActivity.class);
		assertEquals("摄影爱好者", text(profile, R.id.tv_cycles_name));
		assertEquals("lens", text(profile, R.id.tv_moderator_name));
		assertEquals("lens,aperture", text(profile, R.id.tv_admin_name));
		// Two members, bob and alice, and 52001's two shares.
		assertEquals("2", text(profile, R.id.tv_member_number));
		assertEquals("2", text(profile, R.id.tv_share_number));
		assertEquals("分享你拍的照片, 交流拍摄心得", text(profile, R.id.tv_brief_details));
		assertEquals("退出圈子", text(profile, R.id.btn_join));
		device.tap(R.id.btn_join);
		assertEquals("退出圈子成功", device.toast());
		assertEquals("加圈子", text(profile, R.id.btn_join));
		// IsMyCommunity gives 0 for a joined community and nonzero otherwise, as this check and
		// the one after rejoining show.
		assertTrue(Netstorage.GetInstance().IsMyCommunity("52001") != 0);
		device.tap(R.id.btn_join);
		assertEquals("加入圈子成功", device.toast());
		assertEquals("退出圈子", text(profile, R.id.btn_join));
		assertEquals(0, Netstorage.GetInstance().IsMyCommunity("52001"));
		AdapterView<?> gallery = (AdapterView<?>) profile.findViewById(R.id.gallery);
		// The gallery holds 52001's two shares, and item 1, album, opens in the detail screen.
		assertEquals(2, gallery.getCount());
		assertEquals("guide.txt", text(gallery.getAdapter().getView(0, null, gallery), R.id.tv_share_image_name));
		gallery.performItemClick(null, 1, 1);
		device.settle();
		assertEquals("album", text(device.top(MyFriendDataActivity.class), R.id.tv_photo_name));
	}

	/** alice registers; bob joins 52001 and 52002, shares /album (c.txt) and guide.txt to the first, x.txt to the second; alice logs in. */
	private void bobSharesToCommunities() {
		device.register("alice", "secret1", "alice@example.com");
		// The remembered account is dropped between users, so the calls below run as bob and the
		// final login is alice's.
		device.forget();
		device.register("bob", "secret1", "bob@example.com");
		Netstorage n = Netstorage.GetInstance();
		n.JoinCommunity("52001");
		n.JoinCommunity("52002");
		n.NSCreateFile("/", "album", true);
		n.NSCreateFile("/album", "c.txt", false);
		n.ShareFileToCommunity("/album", "52001", "", 0, "album", "", "");
		n.NSCreateFile("/", "guide.txt", false);
		n.ShareFileToCommunity("/guide.txt", "52001", "", 0, "guide.txt", "", "攻略");
		n.NSCreateFile("/", "x.txt", false);
		n.ShareFileToCommunity("/x.txt", "52002", "", 0, "x.txt", "", "");
		device.forget();
		device.login("alice", "secret1");
	}

	/** The Sharing tab, then its communities' sub-tab. */
	private void communities() {
		device.tap(R.id.ll_sharing);
		device.tapInside(R.id.ll_my_circle);
	}

	/**
	 * Reads a TextView's text from an activity's window; the overload below reads it from any
	 * view, such as a gallery item.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
