/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeRawScanShareFileItem made from the handle of a friend's or community's share.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeRawScanShareFileItem;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeRawScanShareFileItem.class)
public class ShadowNativeRawScanShareFileItem {
	@RealObject
	private NativeRawScanShareFileItem real;
}
