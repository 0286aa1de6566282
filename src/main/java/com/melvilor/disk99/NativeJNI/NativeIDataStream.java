/*
 * Exposes a single native Read that takes a byte array, a requested size and a LongBuffer holder,
 * which is its only argument able to carry a count back.
 */
package com.melvilor.disk99.NativeJNI;

import java.nio.LongBuffer;

class NativeIDataStream extends JavaBaseObject {

	public native long Read(byte[] pBuffer, long nSize, LongBuffer pReadBytes);
}
