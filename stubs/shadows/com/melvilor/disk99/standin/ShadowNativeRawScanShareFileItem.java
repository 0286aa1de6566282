/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeRawScanShareFileItem made from the handle of a friend's or community's share.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeEnum;
import com.melvilor.disk99.NativeJNI.NativeRawScanShareFileItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(NativeRawScanShareFileItem.class)
public class ShadowNativeRawScanShareFileItem {
	@RealObject
	private NativeRawScanShareFileItem real;

	private ShareItems.Item item() {
		return (ShareItems.Item) Server.get().data(real.GetPointer());
	}

	@Implementation
	protected String GetShareName() {
		return item().name();
	}

	@Implementation
	protected String GetDescription() {
		return item().share.getProperty("description");
	}

	@Implementation
	protected String GetShareTime() {
		return item().share.getProperty("time");
	}

	@Implementation
	protected long GetFileID() {
		return item().fileId();
	}

	@Implementation
	protected long GetFileOwnerID() {
		return item().owner;
	}

	/** 1 for a folder, 0 for a file (NativeEnum.FILE_TYPE_DIRECTORY, FILE_TYPE_FILE). */
	@Implementation
	protected long GetFileType() {
		return item().file().isDirectory() ? NativeEnum.FILE_TYPE_DIRECTORY : NativeEnum.FILE_TYPE_FILE;
	}

	@Implementation
	protected long GetCommunityID() {
		return item().communityId();
	}

	@Implementation
	protected long GetCommunityFileID() {
		return item().communityFileId();
	}

	@Implementation
	protected String GetCommunityName() {
		return item().communityName();
	}

	/** Adds the file's "<name>@<url>" when the user may open it, and returns it ("" otherwise). */
	@Implementation
	protected String GetShareDownloadlUrl(String szWebLinkPrefix, ArrayList<String> xmlResult) {
		String entry = ShareItems.entry(item());
		if (entry == null) {
			return "";
		}
		xmlResult.add(entry);
		return entry;
	}
}
