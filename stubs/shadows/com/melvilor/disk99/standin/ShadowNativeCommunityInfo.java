/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeCommunityInfo bound by GetCommunityInfo to a community of the server.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeCommunityInfo;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeCommunityInfo.class)
public class ShadowNativeCommunityInfo {
	@RealObject
	private NativeCommunityInfo real;
}
