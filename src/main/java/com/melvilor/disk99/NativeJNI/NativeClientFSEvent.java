/*
 * Native accessors for a file-system event's error code, description, object names and operation
 * type, on a JavaBaseObject handle.
 */
package com.melvilor.disk99.NativeJNI;

import android.R;

class NativeClientFSEvent extends JavaBaseObject{
	

	public native long GetErrorCode();
	public native R.string GetDescription();
	public native R.string GetObjName();//LocalFilePath/RemoteFilePath
	public native R.string GetOtherName();//LocalFilePath/RemoteFilePath
	public native int     GetOPType();//FileOPType
}
