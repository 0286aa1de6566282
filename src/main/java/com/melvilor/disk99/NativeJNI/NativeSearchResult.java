/*
 * Declares native get/set pairs for file type, score, copy count, access count and update time,
 * plus a read-only GetID. Unlike the search wrappers that take a long in their constructor, it
 * declares neither a constructor nor finalize.
 */
package com.melvilor.disk99.NativeJNI;

class NativeSearchResult extends JavaBaseObject {

	public native void SetFileType(int dwFileType);

	public native void SetScore(double dwScore);

	public native void SetCopyCount(int dwCopyCount);

	public native void SetAccessCount(int dwAccessCount);

	public native int GetFileType();

	public native double GetScore();

	public native int GetCopyCount();

	public native int GetAccessCount();

	public native long GetID();

	public native void SetUpdateTime(long dwUpdateTime);

	public native long GetUpdateTime();

}
