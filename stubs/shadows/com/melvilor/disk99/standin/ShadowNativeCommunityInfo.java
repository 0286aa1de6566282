/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeCommunityInfo bound by GetCommunityInfo to a community of the server.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeCommunityInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Properties;

@Implements(NativeCommunityInfo.class)
public class ShadowNativeCommunityInfo {
	@RealObject
	private NativeCommunityInfo real;

	private Properties community() {
		return (Properties) Server.get().data(real.GetPointer());
	}

	/** The name shown for the community. */
	@Implementation
	protected String GetNickName() {
		return community().getProperty("nickName");
	}

	/** No community has a head image of its own: the app shows its default one. */
	@Implementation
	protected String GetHeadImage() {
		return community().getProperty("headImage", "");
	}
}
