/*
 * Wraps one native user search hit, given as a long that the constructor passes to SetPointer. Its
 * profile strings and numeric fields, such as age, gender, share count and user id, are read
 * through native getters.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeSearchUserInfo extends JavaBaseObject {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Finalize() follows super.finalize(), so an exception from the latter means Finalize()
		// never runs.
		Finalize();
	}

	public NativeSearchUserInfo(long pReturn) {
		SetPointer(pReturn);
	}

	public native String GetBirthday();

	public native String GetDescription();

	public native String GetGraduateSchool();

	public native String GetHeadImage();

	public native String GetMobileTel();

	public native String GetNickName();

	public native String GetOccupation();

	public native String GetRealName();

	public native String GetRecommandUser();

	public native String GetUserName();

	public native long GetAge();

	public native long GetBloodType();

	public native long GetChineseZodiac();

	public native long GetConstellation();

	public native long GetGender();

	public native long GetShareCount();

	public native long GetUserGroup();

	public native long GetUserID();
}
