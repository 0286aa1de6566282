/*
 * Native get and set pairs for a share's file ID, share name, file name, share class and operation
 * status, plus deletion of named share data.
 */
package com.melvilor.disk99.NativeJNI;

class IAppShareInfo extends JavaBaseObject {
	
	public native void       	SetFileID(long nFileID);
	public native long  	GetFileID();
	/**
	 * Takes the share-data name and a reserved int and returns a long from native code.
	 */
	public native long       	DeleteShareData(String strShareDataName,int nReserved);
	public native String     	GetShareName();
	
	public native void       	SetShareName( String strName);
	public native String     	GetFileName();
	public native String     	GetShareClass();
	public native void       	SetShareClass( String strShareClass);
	
	public native void       	SetFileName( String strFileName);
	
	public native int GetOperStatus();
	public native void       	SetOperStatus(int nOperStatus);
}
