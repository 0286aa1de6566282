/*
 * Checks the main screen's bottom tabs and its Back handling. Each tab loads its own screen into
 * the group and turns its icon to the selected drawable while the others go back to unselected.
 * Back from Settings leaves the app. With the focus on a tab, Back still goes up through the disk
 * folders, and other keys pass on unhandled.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityGroupTest {
	private final Device device = new Device();

	@Test
	public void theFourTabsLoadTheirScreens() {
		device.register("alice", "secret1", "alice@example.com");
		// Registration ends on the main screen with My disk current.
		assertTrue(device.leaf() instanceof MyDiskActivity);
		assertTab(R.id.iv_my_disk, R.drawable.my_disk_selected);
		device.tap(R.id.ll_classify);
		assertTrue(device.leaf() instanceof PictureActivity);
		assertTab(R.id.iv_classify, R.drawable.classify_selected);
		// Switching tabs turns the tab left behind back to its unselected icon.
		assertTab(R.id.iv_my_disk, R.drawable.my_disk_unselected);
		device.tap(R.id.ll_sharing);
		assertTrue(device.leaf() instanceof HotspotActivity);
		assertTab(R.id.iv_sharing, R.drawable.sharing_selected);
		device.tap(R.id.ll_setting);
		assertTrue(device.leaf() instanceof SettingActivity);
		assertTab(R.id.iv_setting, R.drawable.setting_selected);
		device.tap(R.id.ll_my_disk);
		assertTrue(device.leaf() instanceof MyDiskActivity);
	}

	@Test
	public void backOnTheSettingsTabLeavesTheApp() {
		device.register("alice", "secret1", "alice@example.com");
		device.tap(R.id.ll_setting);
		device.back();
		// No activity remains on top: the app has finished.
		assertEquals(null, device.top());
	}

	/** After a tab switch the focus stays on the tab: Back still reaches the disk screen, and other keys go on to the system. */
	@Test
	public void backWithTheFocusOnATabReachesTheDiskScreen() {
		device.register("alice", "secret1", "alice@example.com");
		device.tap(R.id.ll_setting);
		device.tap(R.id.ll_my_disk);
		// The tapped tab keeps the focus, so key events reach the group with a tab focused.
		assertTrue(device.top().findViewById(R.id.ll_my_disk).isFocused());
		// A false return means the group does not consume volume up, so the key goes on to the
		// system.
		assertFalse(device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Opens a folder, so the first Back has a level to go up from.
		device.tapRow(R.id.fileList, "手机相册");
		device.back();
		// The first Back goes up to the disk root, 我的网盘; the second leaves the app.
		assertEquals("我的网盘", ((TextView) device.leaf().findViewById(R.id.tv_current_path)).getText().toString());
		device.back();
		assertEquals(null, device.top());
	}

	private void assertTab(int image, int drawable) {
		// Tab icons sit in the main group's window, so they are looked up on top() rather than on
		// the leaf.
		ImageView view = (ImageView) device.top().findViewById(image);
		assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
