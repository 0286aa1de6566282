/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeProgressStatus bound by QueryProgressStatus to a transfer.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeProgressStatus;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeProgressStatus.class)
public class ShadowNativeProgressStatus {
	@RealObject
	private NativeProgressStatus real;
}
