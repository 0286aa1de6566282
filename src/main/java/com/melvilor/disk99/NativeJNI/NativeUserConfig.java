/*
 * Holds a user's client settings on the native side: cache and download paths, web mode, UI style,
 * socket and thread pool sizes, sync timer, login server details, and cache and password options.
 * Each setting is reached through a native setter or getter, and no field is kept in Java.
 * NativeNetstorage.GetUserConfig and SetUserConfig both take an instance, and
 * Netstorage.GetNativeUserConfig forwards to the former.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeUserConfig extends JavaBaseObject {

	public native String GetCacheRoot();

	public native String GetUserTempDir();

	public native boolean IsWebMode();

	public native void SetWebMode(boolean dwWebMode);

	public native void SetUIStyle(int dwStyle);

	public native int GetUIStyle();

	/**
	 * GetRuntimeValue takes the same dwNo argument, so the pair addresses a value by number;
	 * reading a value back needs the dwNo that was used to write it.
	 */
	public native void SetRuntimeValue(int dwNo, int dwValue);

	public native int GetRuntimeValue(int dwNo);

	public native void SetSocketPoolSize(int dwSocketPoolSize);

	public native int GetSocketPoolSize();

	public native void SetThreadPoolSize(int dwThreadpoolSize);

	public native int GetThreadPoolSize();

	public native void SetSyncTimer(int dwSt);

	public native int GetSyncTimer();

	/**
	 * This and each boolean setter down to SetRememberUserConfig pair with a Get method of the
	 * same suffix further down, whereas web mode is read with IsWebMode.
	 */
	public native void SetAutoLogin(boolean IsAutoLogin);

	/**
	 * The size is given in kilobytes as a long, and GetCacheSizeInKB returns the same unit.
	 */
	public native void SetCacheSizeInKB(long dwCacheSizeInKB);

	public native void SetCleanCacheWhenExit(boolean IsCleanCacheWhenExit);

	public native void SetDownloadPath(String szDownloadPath);

	public native void SetLoginSvrPort(int dwLoginSvrPort);

	public native void SetLoginSvrPrtclType(int dwLoginSvrPrtclType);

	public native void SetNotifyCleanCacheWhenExit(boolean IsNotifyCleanCacheWhenExit);

	public native void SetRememberPwd(boolean IsRememberPwd);

	public native void SetRememberUserConfig(boolean IsRememberUserConfig);

	public native void SetRuntimeOption(int dwRuntimeOption);

	public native void SetLoginSvrAddress(String szLoginSvrAddress);

	public native void SetLoginSvrLocation(int dwLoginSvrLocation);

	public native void SetLoginSvrName(String szLoginSvrName);

	public native void SetUserName(String szUserName);

	public native void SetUserRoot(String szUserRoot);

	public native boolean GetAutoLogin();

	public native boolean GetCleanCacheWhenExit();

	public native boolean GetNotifyCleanCacheWhenExit();

	public native boolean GetRememberPwd();

	public native boolean GetRememberUserConfig();

	public native int GetLoginSvrLocation();

	public native int GetLoginSvrPort();

	public native int GetLoginSvrPrtclType();

	public native int GetRuntimeOption();

	public native long GetCacheSizeInKB();

	public native String GetDownloadPath();

	public native String GetLoginSvrAddress();

	public native String GetLoginSvrName();

	public native String GetUserName();

	public native String GetUserRoot();

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Finalize() runs only after super.finalize() has returned normally.
		Finalize();
	}

}
