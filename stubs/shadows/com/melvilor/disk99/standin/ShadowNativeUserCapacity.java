/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeUserCapacity filled by GetUserCapacity.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeUserCapacity;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeUserCapacity.class)
public class ShadowNativeUserCapacity {
	@RealObject
	private NativeUserCapacity real;
}
