/*
 * Native getters for a user's registration details, such as name, mail address, head image, phone,
 * age, blood type and birthday.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeUserRegInfo extends JavaBaseObject {

	public native String GetName();

	public native String GetEmailAddress();

	public native String GetHeadImage();

	public native String GetMobileTel();

	public native int GetAge();

	public native int GetBloodType();

	public native long GetBirthday();

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Finalize();
	}

}
