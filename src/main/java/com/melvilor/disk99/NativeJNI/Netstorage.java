package com.melvilor.disk99.NativeJNI;

import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;

/**
 * Public entry point; the native declarations live in NativeNetstorage.
 */
public class Netstorage extends NativeNetstorage {

	static {
		// The library is loaded once, when this class initializes, before any instance exists to
		// call a native method.
		System.loadLibrary("99pan_jni");
		LogShow.v("JavaLog", "begin load so lib !!!");
	}

	/**
	 * Creates the shared instance on first call and returns the same one afterwards. m_Netstorage
	 * is public, so code that assigns it directly changes what later calls return.
	 */
	public static Netstorage GetInstance() {
		if (m_Netstorage == null) {
			m_Netstorage = new Netstorage();
		}
		return m_Netstorage;
	}

	public long GetNativeFileAttr(String strFilePath,
			NativeFSElemAttr pFSElemAttr) {

		long rc = NSGetFSElemAttr(strFilePath, pFSElemAttr);
		return rc;
	}

	public long GetNativeUserRegInfo(String strUserName,
			NativeUserRegInfo pNativeUserRegInfo) {

		long rc = GetUserRegInfo(strUserName, pNativeUserRegInfo);
		return rc;
	}

	public long GetNativeUserConfig(String strUserName,
			NativeUserConfig pNativeUserConfig) {

		long rc = GetUserConfig(strUserName, pNativeUserConfig);
		return rc;
	}
//GetUserInfoByID
	public long GetNativeUserInfo(String strUserName,long UserID,
			NativeUserInfo pNativeUserInfo) {

		long rc = GetUserInfoByID(strUserName,UserID, pNativeUserInfo);
		return rc;
	}

	/**
	 * This overload has no ID and goes to GetUserInfo instead of GetUserInfoByID.
	 */
	public long GetNativeUserInfo(String strUserName,
			NativeUserInfo pNativeUserInfo) {

		long rc = GetUserInfo(strUserName, pNativeUserInfo);
		return rc;
	}

	public long GetNativeProgressStatus(long nProgressCookieID,
			NativeProgressStatus pNativeProgressStatus) {

		long rc = QueryProgressStatus(nProgressCookieID,
				pNativeProgressStatus);
		return rc;
	}

	public long GetNativeUserCapacity(NativeUserCapacity pAppUserCapacity) {

		long rc = GetUserCapacity(pAppUserCapacity);
		return rc;
	}

	public long GetJavaVersionInfo(String strFilePath,
			ArrayList<NativeVersionInfo>  listVersion
			) 
	{
		long rc = GetVersionList(strFilePath, listVersion);
		return rc;
	}

	public long GetNativeCommunityInfo(String strCommunityName, NativeCommunityInfo pCommunityInfo)
	{
		long rc = GetCommunityInfo(strCommunityName, pCommunityInfo);
		return rc;
	}

	static public Netstorage m_Netstorage = null;
	
}
