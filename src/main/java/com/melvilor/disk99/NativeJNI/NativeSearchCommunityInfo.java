/*
 * Wraps one native community search hit, built from a long that the constructor hands to
 * SetPointer. Its text fields and counts, such as total users, user limit, files and shares, are
 * read through native getters.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeSearchCommunityInfo extends JavaBaseObject {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Finalize() is reached only when super.finalize() returns normally.
		Finalize();
	}

	public NativeSearchCommunityInfo(long pReturn) {
		SetPointer(pReturn);
	}

	public native String GetCity();

	public native String GetCityArea();

	public native String GetClassify();

	public native String GetDescription();

	public native String GetHeadImage();

	public native String GetNickName();

	public native String GetOwnerName();

	public native String GetPublicNotice();

	public native String GetTag();

	public native String GetUserName();

	public native long GetAllowVistorAccess();

	public native long GetJoinType();

	public native long GetShareCount();

	public native long GetTotalFile();

	public native long GetTotalUser();

	public native long GetTotalUserLimit();

	public native long GetUserID();

}
