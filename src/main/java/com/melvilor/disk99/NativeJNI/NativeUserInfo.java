/*
 * Native getters and setters for a user's profile: display name, head image, status, grade, group,
 * points, storage and share totals. NativeNetstorage.GetUserInfo and GetUserInfoByID each take an
 * instance, as do both Netstorage.GetNativeUserInfo overloads.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeUserInfo extends JavaBaseObject {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public native void SetDisplayName(String displayName);

	public native void SetHeadImage(String szHeadImage);

	public native void SetUserStatus(int dwUserStatus);

	public native String GetGrade();

	public native String GetLocalAddr();

	public native String GetUserName();

	public native String GetSelfIntroduction();

	/**
	 * Takes a size argument, unlike the no-argument GetHeadImage in NativeUserRegInfo and
	 * NativeSearchUserInfo.
	 */
	public native String GetHeadImage(int dwSize);

	public native int GetFileFeeling();

	public native int GetGradeID();

	public native int GetGroupID();

	public native int GetUserOnLineStatus();

	public native int GetUserStatus();

	public native long GetFollower();

	public native long GetGradePoint();
	public native long GetRatePoint();
	public native long GetStorageCapacity();

	public native long GetTotalNumber();

	public native long GetTotalShare();

	public native long GetUserID();

}
