/*
 * Native getters for one file version: base and new version numbers, creation time, sizes, status,
 * creator and comment. IsVersionEqual compares against another instance, and GetVersionList takes
 * an ArrayList of this type.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeVersionInfo extends JavaBaseObject {

	public native long GetBaseVersion();

	public native long GetNewVersion();

	public native long GetCreateTime();

	public native long GetFileSize();

	public native long GetStatus();

	public native long GetDataSize();

	public native boolean IsAvailable();

	public native boolean IsVersionEqual(NativeVersionInfo pNativeVersionInfo);

	public native String GetCreator();

	public native String GetComment();

}
