/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeFSElemAttr bound by
 * NSGetFSElemAttr to a file of the server's store.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeEnum;
import com.melvilor.disk99.NativeJNI.NativeFSElemAttr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeFSElemAttr.class)
public class ShadowNativeFSElemAttr {
	@RealObject
	private NativeFSElemAttr real;

	private Attr attr() {
		return (Attr) Server.get().data(real.GetPointer());
	}

	/** 1 for a folder, 0 for a file (NativeEnum.FILE_TYPE_DIRECTORY, FILE_TYPE_FILE). */
	@Implementation
	protected int GetFileType() {
		return attr().file.isDirectory() ? NativeEnum.FILE_TYPE_DIRECTORY : NativeEnum.FILE_TYPE_FILE;
	}

	@Implementation
	protected long GetFileSize() {
		return attr().file.isDirectory() ? 0 : attr().file.length();
	}

	@Implementation
	protected String GetLastModifyTime() {
		return attr().time();
	}

	@Implementation
	protected long GetOwnerID() {
		return attr().owner;
	}

	@Implementation
	protected long GetFileID() {
		return attr().id;
	}
}
