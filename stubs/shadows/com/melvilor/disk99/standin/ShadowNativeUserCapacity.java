/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeUserCapacity filled by GetUserCapacity.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeUserCapacity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeUserCapacity.class)
public class ShadowNativeUserCapacity {
	@RealObject
	private NativeUserCapacity real;

	/** {used bytes, limit in GB}; an unfilled holder reads 0. */
	private long value(int index) {
		long[] space = (long[]) Server.get().data(real.GetPointer());
		return space == null ? 0 : space[index];
	}

	/** The space in use, in bytes. */
	@Implementation
	protected long GetStorageCapacity() {
		return value(0);
	}

	/** The account's limit, in GB. */
	@Implementation
	protected long GetStorageCapacityLimit() {
		return value(1);
	}
}
