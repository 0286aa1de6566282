/*
 * Makes the native client usable from Java. Its static block loads the 99pan_jni library,
 * GetInstance hands out one shared instance, and each remaining method forwards directly to an
 * inherited native method under a GetNative-style name. Code holding the instance can also call
 * the inherited native methods directly.
 */
package com.melvilor.disk99.NativeJNI;

import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;

public class Netstorage extends NativeNetstorage {

	static {
		// Runs once at class initialization, before GetInstance can construct anything. If the
		// library is missing, loadLibrary throws UnsatisfiedLinkError and the log line below is
		// never reached.
		System.loadLibrary("99pan_jni");
		LogShow.v("JavaLog", "begin load so lib !!!");
	}

	public static Netstorage GetInstance() {
		// The first call constructs the instance; later calls return whatever m_Netstorage holds,
		// including an object assigned to that public field from outside.
		if (m_Netstorage == null) {
			m_Netstorage = new Netstorage();
		}
		return m_Netstorage;
	}

	public long GetNativeFileAttr(String strFilePath,
			NativeFSElemAttr pFSElemAttr) {

		return NSGetFSElemAttr(strFilePath, pFSElemAttr);
	}

	public long GetNativeUserRegInfo(String strUserName,
			NativeUserRegInfo pNativeUserRegInfo) {

		return GetUserRegInfo(strUserName, pNativeUserRegInfo);
	}

	public long GetNativeUserConfig(String strUserName,
			NativeUserConfig pNativeUserConfig) {

		return GetUserConfig(strUserName, pNativeUserConfig);
	}
//GetUserInfoByID
	public long GetNativeUserInfo(String strUserName,long UserID,
			NativeUserInfo pNativeUserInfo) {

		return GetUserInfoByID(strUserName,UserID, pNativeUserInfo);
	}

	/**
	 * This overload takes no id and forwards to GetUserInfo instead of GetUserInfoByID.
	 */
	public long GetNativeUserInfo(String strUserName,
			NativeUserInfo pNativeUserInfo) {

		return GetUserInfo(strUserName, pNativeUserInfo);
	}

	public long GetNativeProgressStatus(long nProgressCookieID,
			NativeProgressStatus pNativeProgressStatus) {

		return QueryProgressStatus(nProgressCookieID,
				pNativeProgressStatus);
	}

	public long GetNativeUserCapacity(NativeUserCapacity pAppUserCapacity) {

		return GetUserCapacity(pAppUserCapacity);
	}

	public long GetJavaVersionInfo(String strFilePath,
			ArrayList<NativeVersionInfo>  listVersion
			) 
	{
		return GetVersionList(strFilePath, listVersion);
	}

	public long GetNativeCommunityInfo(String strCommunityName, NativeCommunityInfo pCommunityInfo)
	{
		return GetCommunityInfo(strCommunityName, pCommunityInfo);
	}

	/**
	 * Null until the first GetInstance call.
	 */
	static public Netstorage m_Netstorage = null;
	
}
