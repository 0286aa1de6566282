/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeRecommandFileResult made from the handle of a hot (recommended) file.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeRecommandFileResult;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeRecommandFileResult.class)
public class ShadowNativeRecommandFileResult {
	@RealObject
	private NativeRecommandFileResult real;
}
