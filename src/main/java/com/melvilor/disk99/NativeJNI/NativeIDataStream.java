package com.melvilor.disk99.NativeJNI;

/**
 * Stream object whose reading is done entirely by the native library.
 */
class NativeIDataStream extends JavaBaseObject {

	public native long Read(short pBuffer, long nSize, long pReadBytes);
}
