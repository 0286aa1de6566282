/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeUserInfo bound by GetUserInfo or
 * GetUserInfoByID to an account of the server's store.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeUserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Properties;

@Implements(NativeUserInfo.class)
public class ShadowNativeUserInfo {
	@RealObject
	private NativeUserInfo real;

	private Properties account() {
		return (Properties) Server.get().data(real.GetPointer());
	}

	@Implementation
	protected String GetUserName() {
		return account().getProperty("name");
	}

	@Implementation
	protected long GetUserID() {
		return Long.parseLong(account().getProperty("id"));
	}

	/** No account has a head image of its own: the app shows its default one. */
	@Implementation
	protected String GetHeadImage(int dwSize) {
		return account().getProperty("headImage", "");
	}
}
