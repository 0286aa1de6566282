/*
 * Drives the login form after a restart. alice's account exists, but the saved login name is
 * cleared, so the form is reached from the launch screen. The tests cover login by name and by
 * mail address, with the name kept in preferences; the refusal messages in the order the checks
 * meet them; and mail-domain suggestions in the account field.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private final Device device = new Device();

	/** alice registers on another install, then this one starts fresh at the login screen. */
	private void atLogin() {
		device.register("alice", "secret1", "alice@example.com");
		device.restart();
		// Without a saved name the splash does not log in by itself; the screen it opens offers
		// rl_go_login to reach the form.
		device.app.getSharedPreferences("IsSaveLoginName", Context.MODE_PRIVATE).edit().clear().commit();
		device.launch();
		device.tap(R.id.rl_go_login);
		device.top(LoginActivity.class);
	}

	@Test
	public void aUserLogsInAndEntersTheMainScreen() {
		atLogin();
		device.type(R.id.et_account, "alice");
		device.type(R.id.et_user_Password, "secret1");
		device.tap(R.id.Loading);
		device.top(MainActivityGroup.class);
		assertEquals("登录成功!", device.toast());
	}

	/** The e-mail address logs in too; the account's name is what is kept. */
	@Test
	public void theMailAddressLogsInUnderTheAccountsName() {
		atLogin();
		device.type(R.id.et_account, "alice@example.com");
		device.type(R.id.et_user_Password, "secret1");
		device.tap(R.id.Loading);
		device.top(MainActivityGroup.class);
		// The preference keeps the account's name even though the mail address was typed.
		assertEquals("alice", device.app.getSharedPreferences("IsSaveLoginName", Context.MODE_PRIVATE).getString("loginUserName", null));
	}

	@Test
	public void refusedLoginsSayWhy() {
		atLogin();
		// Each tap fills in one more field, so the messages follow the order of the checks: empty
		// name, empty password, wrong password, unknown user.
		device.tap(R.id.Loading);
		assertEquals("用户名不能为空", device.toast());
		device.type(R.id.et_account, "alice");
		device.tap(R.id.Loading);
		assertEquals("请输入密码！", device.toast());
		device.type(R.id.et_user_Password, "wrong11");
		device.tap(R.id.Loading);
		assertEquals("用户名或密码错误！", device.toast());
		device.type(R.id.et_account, "nobody");
		device.type(R.id.et_user_Password, "secret1");
		device.tap(R.id.Loading);
		assertEquals("该用户不存在！", device.toast());
		// A refused login leaves the login screen on top.
		device.top(LoginActivity.class);
	}

	@Test
	public void typingAtOffersMailDomains() {
		atLogin();
		device.type(R.id.et_account, "bob@");
		ListAdapter suggestions = ((AutoCompleteTextView) device.leaf().findViewById(R.id.et_account)).getAdapter();
		assertTrue(suggestions.getCount() > 0);
		// The first suggestion adds the 126.com domain to the text typed before '@'.
		assertEquals("bob@126.com", suggestions.getItem(0));
	}
}
