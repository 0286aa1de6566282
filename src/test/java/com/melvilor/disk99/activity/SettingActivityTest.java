/*
 * These tests cover the Settings tab: the account name and space, two toggles kept in the
 * Setting_Infos preferences, clearing the cache through a popup, and links and calls sent out as
 * intents. They also cover the feedback screen, logout, and the upgrade check that My disk runs at
 * launch, with its download, cancel and failure paths. A last test shows that a running transfer
 * blocks cache clearing and a loading folder blocks logout. Helpers read the current tab's
 * widgets, find popup buttons by label, and read the last outgoing intent, the latest popup and
 * the upgrade notification.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.R;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.service.TaskService;
import com.melvilor.disk99.standin.AccountSpace;
import com.melvilor.disk99.standin.Server;
import com.melvilor.disk99.standin.Upgrade;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Device device = new Device();

	/** alice registers and opens the Settings tab. */
	private void settings() {
		// Registration ends on My disk, and tapping the Settings tab shows SettingActivity inside
		// the main group.
		device.register("alice", "secret1", "alice@example.com");
		device.tap(R.id.ll_setting);
		device.top(MainActivityGroup.class);
		assertTrue(device.leaf() instanceof SettingActivity);
	}

	private String text(int id) {
		return ((TextView) device.leaf().findViewById(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((CheckBox) device.leaf().findViewById(id)).isChecked();
	}

	/** Taps the button of the showing popup that reads this label. */
	private void tapInPopup(String label) {
		device.tap(find(device.popup(), label));
	}

	private static View find(View v, String label) {
		// Depth-first search returns the first TextView, button or not, whose text equals the
		// label.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
			return v;
		}
		// Views that are not groups skip the loop and fall through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Intent lastOutside() {
		// The most recent intent the app sent to another app.
		return device.outside.get(device.outside.size() - 1);
	}

	@Test
	public void theAccountAndItsSpaceShow() {
		settings();
		assertEquals("alice", text(R.id.tv_acount_name));
		// A new account shows a 10G total with 0B used.
		assertEquals("共10G空间,已用0B", text(R.id.tv_acount_space));
		// With the limit set to 0 the space lookup fails; leaving the tab and coming back reloads
		// it, and the failure text shows.
		AccountSpace.setLimit("alice", 0);
		device.tap(R.id.ll_my_disk);
		device.tap(R.id.ll_setting);
		assertEquals("网络问题,加载失败", text(R.id.tv_acount_space));
	}

	@Test
	public void theTwoTogglesAreKeptForMyDisk() {
		settings();
		// Both toggles start on.
		assertTrue(checked(R.id.cb_listen_gallery));
		assertTrue(checked(R.id.cb_check_update));
		device.tap(R.id.ll_image_listen);
		device.tap(R.id.ll_check_update);
		assertFalse(checked(R.id.cb_listen_gallery));
		assertFalse(checked(R.id.cb_check_update));
		SharedPreferences infos = device.app.getSharedPreferences("Setting_Infos", Context.MODE_PRIVATE);
		// The defaults passed are true, so reading false proves the value was stored.
		assertFalse(infos.getBoolean("IsScanPictures", true));
		assertFalse(infos.getBoolean("ISversionsUpdate", true));
		// A restart and a new launch show that both toggles are read back from storage.
		device.restart();
		device.launch();
		device.tap(R.id.ll_setting);
		assertFalse(checked(R.id.cb_listen_gallery));
		assertFalse(checked(R.id.cb_check_update));
		device.tap(R.id.ll_image_listen);
		assertTrue(checked(R.id.cb_listen_gallery));
		// The same preferences object reflects the value the tap just stored.
		assertTrue(infos.getBoolean("IsScanPictures", false));
	}

	@Test
	public void clearingTheCacheDropsTheLibrarysCache() throws Exception {
		settings();
		// A file the library keeps in its local cache, as a download leaves it.
		File cached = new File(AccountSpace.cache(), "a.jpg");
		// The cache folder may not exist yet, so it is created first.
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] {1, 2, 3});
		device.tap(R.id.ll_clear_cach);
		// Cancelling the popup leaves the cached file in place.
		tapInPopup("取消");
		assertTrue(cached.exists());
		device.tap(R.id.ll_clear_cach);
		device.tap(device.popup().findViewById(R.id.menu_btn_clear));
		assertEquals("成功清除缓存！", device.toast());
		// Clearing removes the file and closes the popup.
		assertFalse(cached.exists());
		assertFalse(aPopupShows());
	}

	@Test
	public void helpSiteAndWebPagesOpenInTheBrowser() {
		settings();
		device.tap(R.id.ll_see_help);
		assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
		// Help opens the browser on its page with ACTION_VIEW.
		assertEquals("http://www.netdisk.example/About/Helpcenter#", lastOutside().getDataString());
		device.tap(R.id.ll_site);
		assertEquals("http://www.netdisk.example", lastOutside().getDataString());
		device.tap(R.id.ll_acount_net);
		assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
		// The account and site entries open the same address.
		assertEquals("http://www.netdisk.example", lastOutside().getDataString());
		// Each of the three taps sent exactly one intent.
		assertEquals(3, device.outside.size());
	}

	@Test
	public void feedbackGoesThroughTheOnlineFeedbackScreen() {
		settings();
		device.tap(R.id.ll_feed_back);
		device.top(OnlineFeedbackActivity.class);
		// Opening the screen sets the feedback service's notification type to an alert dialog.
		assertEquals(NotificationType.AlertDialog, UMFeedbackService.notificationType);
		View send = device.top().findViewById(R.id.feedback_send);
		// Outer spaces do not count: this text trims to 12 characters, and send stays disabled.
		device.type(R.id.quest_suggest, "  twelve chars  ");
		assertFalse(send.isEnabled());
		// 13 characters enable send.
		device.type(R.id.quest_suggest, "thirteen char");
		assertTrue(send.isEnabled());
		device.tap(send);
		// Sending opens the feedback service once.
		assertEquals(1, UMFeedbackService.openCount);
		device.tap(R.id.telephone_hotline1);
		// The hotline is dialed directly with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, lastOutside().getAction());
		assertEquals("tel:400-0000-000", lastOutside().getDataString());
		device.tap(R.id.tv_bbs);
		assertEquals("http://bbs.forum.example/", lastOutside().getDataString());
	}

	@Test
	public void logoutReturnsToTheLoginScreen() {
		settings();
		device.tap(R.id.ll_acount_cancel);
		tapInPopup("退出");
		// The library has logged the account out.
		assertEquals(Server.NOT_LOGGED_IN, Netstorage.GetInstance().SyncDir("/", 1, 0));
		LoginActivity login = device.top(LoginActivity.class);
		// The login screen comes back with the account name already filled in.
		assertEquals("alice", ((TextView) login.findViewById(R.id.et_account)).getText().toString());
		// Logout also stops the transfer service.
		assertFalse(device.services.containsKey(TaskService.class.getName()));
		// Only one screen is left alive, so every earlier screen was destroyed.
		assertEquals(1, device.screens.stream().filter(c -> !c.get().isDestroyed()).count());
		// The library forgot the account: the next start opens on the first-use screen.
		device.restart();
		device.launch();
		device.top(PreRegisterActivity.class);
	}

	private boolean aPopupShows() {
		// Robolectric's most recent popup, which may be null or already dismissed.
		android.widget.PopupWindow popup = shadowOf(device.app).getLatestPopupWindow();
		return popup != null && popup.isShowing();
	}

	private android.app.Notification upgradeNotice() {
		// The notification posted under id 11; null means none is showing.
		return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
	}

	private String popupText(int id) {
		// Reads a text from the most recent popup, so it must only be called once a popup has
		// shown.
		return ((TextView) shadowOf(device.app).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
	}

	/** My disk asks after its first listing; OK downloads the package and hands it to the installer. */
	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		// The app's own version is not offered.
		Upgrade.publish(1);
		// With only version 1 published, registering brings up no upgrade popup.
		device.register("alice", "secret1", "alice@example.com");
		assertFalse(aPopupShows());
		Upgrade.publish(2);
		// After publishing version 2, a restart and launch let My disk run its check and ask.
		device.restart();
		device.launch();
		assertEquals("检测到新版本2.0.0.2,是否升级？", popupText(R.id.menu_monitor_count));
		tapInPopup("升级");
		assertEquals("版本2.0.0.2升级包", popupText(R.id.menu_btn_updatingText));
		// The popup reaches 100% and then closes, and the download notice is removed.
		assertEquals("100%", popupText(R.id.menu_btn_updateProgerssSize));
		assertFalse(aPopupShows());
		assertNull(upgradeNotice());
		Intent install = lastOutside();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is saved under the updateVersions folder, named after the version number.
		assertEquals("/mnt/sdcard/99download/updateVersions/disk99-2.apk", install.getData().getPath());
		// The saved file is as large as the published package, so the download completed.
		assertEquals(Upgrade.PACKAGE_SIZE, new File(install.getData().getPath()).length());
	}

	@Test
	public void aCancelledUpgradeStopsItsDownload() throws Exception {
		Upgrade.publish(3);
		// stall holds the download halfway, which the popup shows as 50%.
		Upgrade.stall();
		device.register("alice", "secret1", "alice@example.com");
		tapInPopup("升级");
		assertEquals("50%", popupText(R.id.menu_btn_updateProgerssSize));
		// A notice is posted while the download runs.
		assertNotNull(upgradeNotice());
		tapInPopup("取消");
		// The download is resumed only after the cancel; the settle lets it react.
		Upgrade.resume();
		device.settle();
		assertFalse(aPopupShows());
		assertNull(upgradeNotice());
		assertTrue(device.outside.isEmpty());
		// The file left behind is shorter than the package, and nothing was handed to the
		// installer.
		assertTrue(new File("/mnt/sdcard/99download/updateVersions/disk99-3.apk").length() < Upgrade.PACKAGE_SIZE);
	}

	/** With the check turned off in Settings, My disk asks nothing; turned on again, it asks. */
	@Test
	public void noUpgradeIsAskedWhileTheCheckIsOff() throws Exception {
		settings();
		// Turns the upgrade check off before the new version is published.
		device.tap(R.id.ll_check_update);
		Upgrade.publish(2);
		device.restart();
		device.launch();
		// The launch lands on My disk with no popup.
		assertTrue(device.leaf() instanceof MyDiskActivity);
		assertFalse(aPopupShows());
		device.tap(R.id.ll_setting);
		// Turning the check back on makes the next launch ask again.
		device.tap(R.id.ll_check_update);
		device.restart();
		device.launch();
		assertEquals("检测到新版本2.0.0.2,是否升级？", popupText(R.id.menu_monitor_count));
	}

	@Test
	public void aFailedUpgradeDownloadSaysSo() throws Exception {
		Upgrade.publish(2);
		device.register("alice", "secret1", "alice@example.com");
		// Removing the package from the server's store makes the download fail.
		new File(Server.get().store, "upgrade/disk99-2.apk").delete();
		tapInPopup("升级");
		assertEquals("网络问题，版本升级失败", device.toast());
		assertFalse(aPopupShows());
		assertNull(upgradeNotice());
		assertTrue(device.outside.isEmpty());
	}

	@Test
	public void theCacheIsKeptWhileATransferRunsAndLogoutWaitsForLoads() {
		device.register("alice", "secret1", "alice@example.com");
		// A 6,000,000-byte file keeps the download running while Settings is used.
		device.serverFile("alice", "/big9.bin", 6000000);
		// The local copy is deleted so that tapping the row really starts a download.
		new File("/sdcard/99download/big9.bin").delete();
		device.restart();
		device.launch();
		device.tapRow(R.id.fileList, "big9.bin");
		device.tap(R.id.ll_setting);
		device.tap(R.id.ll_clear_cach);
		// While a transfer runs, cache clearing is refused with a toast and no popup.
		assertEquals("有上传或下载任务，不能清除缓存", device.toast());
		assertFalse(aPopupShows());
		// My disk is still reading a folder.
		MyDiskActivity.isDirLoadingMap.put("/photos", true);
		// While a folder is marked as loading, logout is refused the same way.
		device.tap(R.id.ll_acount_cancel);
		assertEquals("网盘数据正在加载,请稍侯", device.toast());
		assertFalse(aPopupShows());
	}
}
