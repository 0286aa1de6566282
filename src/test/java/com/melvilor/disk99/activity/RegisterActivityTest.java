/*
 * These tests cover the registration screen. They check that a successful sign-up reaches the main
 * screen and stores the name in preferences, and that a name or mail already on the server is
 * refused. They also check each field's validation on blur, the register button's enabling rule,
 * and a final recheck at submit. assertError types a value, moves focus elsewhere to trigger that
 * field's check, and taps the error button it reveals to read the reason.
 */
package com.melvilor.disk99.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private final Device device = new Device();

	@Test
	public void aNewUserRegistersAndEntersTheMainScreen() {
		device.register("alice", "secret1", "alice@example.com");
		device.top(MainActivityGroup.class);
		// The remembered name sits under loginUserName in the IsSaveLoginName preferences file.
		assertEquals("alice", device.app.getSharedPreferences("IsSaveLoginName", Context.MODE_PRIVATE).getString("loginUserName", null));
	}

	@Test
	public void aTakenNameOrMailIsRefused() {
		device.register("alice", "secret1", "alice@example.com");
		device.restart();
		// Clearing the saved preferences keeps the first account's remembered name out of the
		// second registration.
		device.app.getSharedPreferences("IsSaveLoginName", Context.MODE_PRIVATE).edit().clear().commit();
		device.register("alice", "secret2", "other@example.com");
		// A refused registration leaves the user on the registration screen.
		device.top(RegisterActivity.class);
		assertEquals("注册失败,用户名已注册!", device.toast());
		// Only the name is changed to a free one; the mail is still taken, so the mail error shows
		// this time.
		device.type(R.id.et_user_name, "bob");
		device.type(R.id.et_email, "alice@example.com");
		device.tap(R.id.btn_register);
		assertEquals("注册失败,邮箱地址已注册!", device.toast());
	}

	/** Each field is checked when it loses the focus; its error button tells why. */
	@Test
	public void fieldsAreCheckedOnBlur() {
		device.launch();
		device.tap(R.id.first_use_Button);
		// The name is checked in this order: 3 to 16 characters, no leading underscore, then only
		// allowed characters.
		assertError(R.id.et_user_name, "ab", R.id.ib_user_name, "用户名长度为3-16个字符!");
		assertError(R.id.et_user_name, "_abc", R.id.ib_user_name, "用户名不能以下划线开头!");
		assertError(R.id.et_user_name, "ab cd", R.id.ib_user_name, "用户名仅可输入汉字、数字、字母和下划线!");
		assertError(R.id.et_email, "alice@", R.id.ib_email, "邮箱地址格式不正确!");
		assertError(R.id.et_password, "12345", R.id.ib_password, "密码长度为6-32个字符!");
		// A valid password is entered first, so the confirmation check has something to compare
		// against.
		device.type(R.id.et_password, "123456");
		assertError(R.id.et_confirm_password, "123457", R.id.ib_confirm_password, "两次输入密码不一致!");
		// Chinese characters are accepted in a name. The password is retyped after its
		// confirmation, and every field's blur check then passes.
		device.type(R.id.et_user_name, "张三");
		device.type(R.id.et_email, "zhang@example.com");
		device.type(R.id.et_confirm_password, "123456");
		device.type(R.id.et_password, "123456");
		for (int button : new int[] {R.id.ib_user_name, R.id.ib_email, R.id.ib_password, R.id.ib_confirm_password}) {
			// Valid fields hide their error buttons entirely (GONE), not just make them invisible.
			assertEquals(View.GONE, device.leaf().findViewById(button).getVisibility());
		}
	}

	@Test
	public void registerIsEnabledOnlyWhenAllFourFieldsAreFilled() {
		device.launch();
		device.tap(R.id.first_use_Button);
		View register = device.leaf().findViewById(R.id.btn_register);
		device.type(R.id.et_user_name, "alice");
		device.type(R.id.et_email, "alice@example.com");
		device.type(R.id.et_password, "secret1");
		// Three filled fields are not enough.
		assertFalse(register.isEnabled());
		device.type(R.id.et_confirm_password, "secret1");
		assertTrue(register.isEnabled());
	}

	/** The password is changed after the confirmation passed its check: the pair is compared again. */
	@Test
	public void aPasswordEditedAfterItsConfirmationIsRefused() {
		device.launch();
		device.tap(R.id.first_use_Button);
		device.type(R.id.et_user_name, "alice");
		device.type(R.id.et_email, "alice@example.com");
		device.type(R.id.et_password, "secret1");
		device.type(R.id.et_confirm_password, "secret1");
		// The password now differs from a confirmation that already passed its blur check.
		device.type(R.id.et_password, "secret2");
		device.tap(R.id.btn_register);
		// Submitting runs the checks again, shows a general refusal and stays on the screen.
		assertEquals("请输入正确的注册信息", device.toast());
		device.top(RegisterActivity.class);
		assertEquals(View.VISIBLE, device.leaf().findViewById(R.id.ib_confirm_password).getVisibility());
	}

	private void assertError(int field, String text, int button, String error) {
		device.type(field, text);
		// Moving focus to another view makes the typed field lose focus, which runs its check.
		device.leaf().findViewById(R.id.et_nonexistent).requestFocus();
		// The field's error button shows the reason as a toast when tapped.
		device.tap(button);
		assertEquals(View.VISIBLE, device.leaf().findViewById(button).getVisibility());
		assertEquals(error, device.toast());
	}
}
