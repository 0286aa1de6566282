/*
 * Native progress record that is passed to NativeNetstorage.QueryProgressStatus together with a
 * cookie id. Pend, Resume, Stop and Cancel act on it. Its getters take StringBuffer, IntBuffer or
 * LongBuffer holders, except GetProgress, which returns an int directly.
 */
package com.melvilor.disk99.NativeJNI;

import java.nio.IntBuffer;
import java.nio.LongBuffer;

public class NativeProgressStatus extends JavaBaseObject {

	public native long Pend();

	public native long Resume(int dwStatusNo);

	public native long Stop();

	public native long Cancel(int dwStatusNo);

	public native long GetFileName(StringBuffer strFileName);

	public native long GetStatus(IntBuffer dwFileStatus);

	public native int GetProgress(long dwStatusNo);

	public native long GetCookieID(LongBuffer dwCookieID);

	public native long GetDescription(StringBuffer szDescriptionBuf);

	public native long GetErrorCode(LongBuffer dwErrorCode);

	public native long GetReadySize(int dwStatusNo, LongBuffer dwReadySize);

	public native long GetTotalSize(int dwStatusNo, LongBuffer dwTotalSize);

	public native long GetCurrentSpeed(long dwStatusNo, LongBuffer dwCurrentSpeed);

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Finalize(), which is inherited, runs only when the collector finalizes this object and
		// after super.finalize(). If super.finalize() throws, Finalize() is skipped.
		Finalize();
	}
}
