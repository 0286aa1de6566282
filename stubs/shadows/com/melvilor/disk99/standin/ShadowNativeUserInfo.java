/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeUserInfo bound by GetUserInfo or
 * GetUserInfoByID to an account of the server's store.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeUserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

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

	/** "<level>_<vip>"; an account starts at level 1 without VIP. */
	@Implementation
	protected String GetGrade() {
		return account().getProperty("grade", "1_VIP0");
	}

	@Implementation
	protected String GetSelfIntroduction() {
		return account().getProperty("intro", "");
	}

	/** How many of the account's files are shared now. */
	@Implementation
	protected long GetTotalShare() {
		Set<String> files = new HashSet<String>();
		for (Properties share : Shares.records()) {
			if (share.getProperty("owner").equals(account().getProperty("id"))) {
				files.add(share.getProperty("file"));
			}
		}
		return files.size();
	}

	/** How many accounts follow this one. */
	@Implementation
	protected long GetFollower() {
		return Social.count("friends", account().getProperty("name"));
	}

	/** No account has a head image of its own: the app shows its default one. */
	@Implementation
	protected String GetHeadImage(int dwSize) {
		return account().getProperty("headImage", "");
	}
}
