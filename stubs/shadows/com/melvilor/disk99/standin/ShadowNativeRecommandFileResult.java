/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeRecommandFileResult made from the handle of a hot (recommended) file.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeRecommandFileResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(NativeRecommandFileResult.class)
public class ShadowNativeRecommandFileResult {
	@RealObject
	private NativeRecommandFileResult real;

	private ShareItems.Item item() {
		return (ShareItems.Item) Server.get().data(real.GetPointer());
	}

	@Implementation
	protected String GetShareName() {
		return item().name();
	}

	@Implementation
	protected String GetShareDescription() {
		return item().share.getProperty("description");
	}

	@Implementation
	protected String GetShareTime() {
		return item().share.getProperty("time");
	}

	@Implementation
	protected long GetUserID() {
		return item().owner;
	}

	@Implementation
	protected long GetFileID() {
		return item().fileId();
	}

	/** The app passes (the owner's id, the file's id, its address, list): the "<name>@<url>" of the owner's other public files. */
	@Implementation
	protected long GetRelatedFileList(long dwFileType, long WordListMatchNum, String szFullPath, ArrayList<String> result) {
		ShareItems.related(item(), result);
		return Server.OK;
	}

	/** The file's "<name>@<url>", or "" when it is no longer shared. */
	@Implementation
	protected String GetRecommandFileDownloadURL(String szWebLinkPrefix) {
		String entry = ShareItems.entry(item());
		return entry == null ? "" : entry;
	}
}
