/*
 * Wraps a native file-system element's attributes. An instance is built either empty or around an
 * existing handle. Its native getters and setters expose the element's ID, name, type, rights,
 * target path, times, sizes, status and picture URLs.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeFSElemAttr extends JavaBaseObject {
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Finalize();
    }

	public NativeFSElemAttr(){}
	/**
	 * Adopts the given handle directly; the no-arg form leaves m_pointer at 0 until SetPointer is
	 * called.
	 */
	public NativeFSElemAttr(long p)
	{
		SetPointer(p);
	}
	public native String GetPicDownloadURL(String strSign);
	public native String GetPicturcUrl(String strSign, int w, int h);//获取base64的url
	public native long GetProcTimestamp();//错误时间
	public native void  SetOwnerID(long id);
	public native void  SetFileStatus(int id);
	public native int  GetLastVersionID();
	public native void  SetLastVersionID(int id);
	public native long GetFileID();
	public native String  GetFSElemName();//带路径
	public native int GetFileType();//FS_FILE_TYPE_???
	public native void SetAccessRight(int id);
	public native int  GetAccessRight();
	public native String GetTargetFilePath();
	public native void SetTargetFilePath(String s);
	/**
	 * These times come back as strings, unlike GetProcTimestamp, which returns a long.
	 */
	public native String GetCreateTime();
	public native String GetLastModifyTime();
	public native String GetLastReadTime();
	public native long GetFileSize();
	public native long GetSpaceSize();
	public native void SetSpaceSize(long id);
	public native long GetFileStatus();
	public native long GetOwnerID();
}
