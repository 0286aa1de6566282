/*
 * Wraps one native share-list item that the constructor builds from a long passed to the inherited
 * SetPointer. It reads the item's path, name, time, ids, sizes and types through native getters,
 * and SetShareNameID is its only setter.
 */
package com.melvilor.disk99.NativeJNI;

import java.util.ArrayList;

public class NativeRawScanShareFileItem extends JavaBaseObject {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Finalize() runs after super.finalize() and only if that call returns normally, so an
		// exception from the superclass leaves it uncalled.
		Finalize();
	}

	public NativeRawScanShareFileItem(long pReturn) {
		// The constructor keeps no copy of pReturn in this class; it only forwards the value.
		SetPointer(pReturn);
	}

	public native void SetShareNameID(long dwShareNameID);

	public native String GetDescription();

	public native String GetFullPath();

	public native String GetShareDownloadlUrl(String szWebLinkPrefix,
			ArrayList<String> xmlResult);

	public native String GetShareName();

	public native String GetShareTime();

	public native long GetShareType();

	public native String GetThumbnailUrl(String dwFlag, int FullPath,
			int szWebLinkPrefix);

	public native long GetChildCount();

	public native long GetCommunityFileID();

	public native long GetCommunityID();

	public native String GetCommunityName();

	public native long GetFileClassType();

	public native long GetFileID();

	public native String GetSubPath();

	public native long GetFileOwnerID();

	public native long GetFileSize();

	public native long GetFileType();

	public native long GetShareClassID();

	public native long GetShareNameID();

	public native long GetTargetID();

	public native long GetUserID();
}
