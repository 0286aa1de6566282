/*
 * Wraps one native recommended-file result that the constructor builds from a long passed to
 * SetPointer. Its strings, ids, score, tag and field lists are all read through native calls, and
 * SetCommunityID is the only setter.
 */
package com.melvilor.disk99.NativeJNI;

import java.util.ArrayList;

public class NativeRecommandFileResult extends JavaBaseObject {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// An exception from super.finalize() propagates before Finalize() is reached.
		Finalize();
	}

	public NativeRecommandFileResult(long pReturn) {
		// pReturn is forwarded and not stored in any field of this class.
		SetPointer(pReturn);
	}

	public native String GetClasses();

	public native String GetDescription();

	public native String GetFullPath();

	/**
	 * Returns void, unlike GetHitWordField and the other Get...Field methods below, which also
	 * take a list but return a long.
	 */
	public native void GetHitWordList(ArrayList<String> wordresult);

	public native String GetRecommandFileDownloadURL(String szWebLinkPrefix);

	public native String GetRecommandTime();

	public native String GetShareDescription();

	public native String GetShareName();

	public native String GetShareTime();

	public native String GetTag();

	public native String GetUserNameFromFullPath(String strUserName);

	public native long GetClassField(ArrayList<String> classresult);

	public native long GetCommunityFileID();

	public native long GetCommunityID();

	public native long GetFileID();

	public native long GetFileType();

	public native long GetHitWordField(ArrayList<String> result);

	public native long GetMetaDataField(String MetaEnum);

	public native long GetOwnerField(ArrayList<String> result);

	public native long GetPathField(ArrayList<String> result);

	public native long GetRelatedFileList(long dwFileType, long WordListMatchNum,
			String szFullPath, ArrayList<String> result);

	public native long GetScore();

	public native long GetTagField(ArrayList<String> result);

	public native long GetUserID();

	public native long PackString(String szFullPath, int dwMaxShareTime,
			boolean szDescription);

	public native void SetCommunityID(long dwCommunityID);

}
