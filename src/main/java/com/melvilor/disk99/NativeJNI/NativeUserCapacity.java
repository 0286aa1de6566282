/*
 * Reads a user's storage use and limits, file counts, grade and group figures and login and online
 * times through native getters, with no Java state. Release is the only method that is not a
 * getter. NativeNetstorage.GetUserCapacity takes an instance of this class.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeUserCapacity extends JavaBaseObject {

	public native long GetUserID();

	public native int Release();

	public native int GetFileFeeling();

	public native int GetGroupID();

	public native int GetLastDayGradePoint();

	public native int GetOldGroupID();

	public native int GetTrainStep();

	public native int GetUserStatus();

	public native long GetFileNumberLimit();

	public native long GetGradePoint();

	public native long GetInGroupPeriod();

	public native long GetInGroupStartTime();

	public native long GetLastEarnDay();

	public native long GetLastGradeForRecommender();

	public native long GetLastLoginTime();

	public native long GetOnlineTime();

	public native long GetRatePoint();

	public native long GetRegisterTime();

	public native long GetStorageCapacity();

	public native long GetStorageCapacityInUse();

	public native long GetStorageCapacityLimit();

	public native long GetTotalFileNumber();
}
