/*
 * Checks the first-use screen: one button opens registration, back returns to the first-use
 * screen, and the other button opens login.
 */
package com.melvilor.disk99.activity;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreRegisterActivityTest {
	private final Device device = new Device();

	@Test
	public void itsTwoChoicesOpenRegisterAndLogin() {
		device.launch();
		device.tap(R.id.first_use_Button);
		device.top(RegisterActivity.class);
		// Back from registration must land on the first-use screen again, not leave the app.
		device.back();
		device.top(PreRegisterActivity.class);
		device.tap(R.id.rl_go_login);
		device.top(LoginActivity.class);
	}
}
