/*
 * Host stand-in: under Robolectric at SDK 35 an ActivityGroup's child start asks this class with no
 * system context and fails. No intent of this app is an SDK-sandbox activity, as on a device.
 */
package com.melvilor.disk99.standin;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always returns false and ignores both arguments, unlike Android's class, which inspects
		// the intent.
		return false;
	}
}
