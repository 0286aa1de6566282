package com.melvilor.disk99.NativeJNI;

import android.R;

/**
 * Every accessor is native and the class declares no fields, so setters change no Java-side state.
 */
class IAppShareInfo extends JavaBaseObject {
	
	public native void       	SetFileID(long nFileID);
	public native long  	GetFileID();
	public native long       	DeleteShareData(R.string strShareDataName,int nReserved);
	public native R.string     	GetShareName();
	
	public native void       	SetShareName( R.string strName);
	public native R.string     	GetFileName();
	public native R.string     	GetShareClass();
	public native void       	SetShareClass( R.string strShareClass);
	
	public native void       	SetFileName( R.string strFileName);
	
	public native int GetOperStatus();
	public native void       	SetOperStatus(int nOperStatus);
}
