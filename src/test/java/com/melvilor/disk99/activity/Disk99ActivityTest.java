/*
 * Checks where the splash leads on a later start. With a remembered account and a network it logs
 * in and opens the main screen. With no network it opens the main screen offline and shows a
 * notice. A saved login name with no remembered account leads to pre-registration.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melvilor.disk99.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Later starts: the splash logs in the account the library remembers. */
@RunWith(RobolectricTestRunner.class)
public class Disk99ActivityTest {
	private final Device device = new Device();

	@Test
	public void aLaterStartLogsInTheRememberedAccount() {
		device.register("alice", "secret1", "alice@example.com");
		// The account registered above is what the splash finds remembered on the launch that
		// follows.
		device.restart();
		device.launch();
		device.top(MainActivityGroup.class);
		assertEquals("登录成功!", device.toast());
	}

	@Test
	public void offlineTheMainScreenOpensWithoutLogin() {
		device.register("alice", "secret1", "alice@example.com");
		device.restart();
		// With no active network the splash takes its offline path.
		shadowOf((ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		device.launch();
		device.top(MainActivityGroup.class);
		assertEquals("您的网络不正常，即将离线登陆网盘", device.toast());
	}

	@Test
	public void aSavedNameWithNoRememberedAccountGoesToPreRegister() {
		// Only the preference name is set and nobody registers, so the library remembers no
		// account.
		device.app.getSharedPreferences("IsSaveLoginName", Context.MODE_PRIVATE).edit().putString("loginUserName", "alice").commit();
		device.launch();
		device.top(PreRegisterActivity.class);
	}
}
