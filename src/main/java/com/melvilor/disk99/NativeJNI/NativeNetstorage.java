/*
 * Declares the JNI surface of the native storage client: login and accounts, user configuration,
 * server directory reads, file transfer, sharing, friends and communities. Each of these is a
 * native method returning a long, an int or nothing. Apart from that return value, native code can
 * hand data back only through mutable arguments such as StringBuffer, LongBuffer, IntBuffer,
 * ArrayList and the Native* wrapper objects, because String and primitive arguments are immutable
 * or passed by value. The one Java method, nativecallback, packs its four arguments into a Bundle
 * and posts it to TaskService.callBackHandler.
 */
package com.melvilor.disk99.NativeJNI;

import android.os.Bundle;
import android.os.Message;

import com.melvilor.disk99.service.TaskService;
import com.melvilor.disk99.util.LogShow;

import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Declares no constructor, so only the implicit package-private one exists. The native library is
 * loaded by the static block of the subclass Netstorage, and JNI binds each native method on its
 * first call, so a call made before Netstorage is initialized fails with UnsatisfiedLinkError.
 */
class NativeNetstorage {

	// 应用程序初始化
	public native void Init(JavaBaseObject observer_);

	// 应用程序初始化监听系统回调
	public native long RegisterCallback();

	// 取消回调接口
	public native long UnRegisterCallback(APP_EVENT_FILTER pNSEventFilter,
			INSEventCallback pOBSCallBack, long nCookieID);

	/**
	 * Identifies the registration by separate filter fields (object name, op type, event type,
	 * result code) plus nCookieID, whereas UnRegisterCallback above takes the filter and callback
	 * objects.
	 */
	public native long UnRegisterCallback2(String szObjName, long dwOPType,
			long dwEventType, long dwResultCode, long nCookieID);

	// 分析系统自定义下载URL
	public native void PreQueryDownloadKey(long pszFilName, long ptmExpirationTime,
			long pdwFileSize, long pdwVersion, String szWebPath);

	// 更新用户属性数值
	public native long UpdateUserValue(long nValueType, long nValue);

	// 退出应用程序
	public native long PrepareLogout(int nExitMode);

	// 完成清理，应用程序退出
	public native long Logout(String pszMessage, int dwFlag);

	// 初始化应用软件安装路径
	public native long InitInstallPath(String szInstallPath, String szInifileName);

	// 获取所有注册用户信息
	public native long EnumUser(Vector<String> userlist);

	// 获取是否正在系统重建
	public native long IsRenewingFullSystem(boolean bRenewing);

	// 暂停云盘同步接口
	public native long PauseFSRenew();

	// 重启云盘同步接口
	public native long ResumeFSRenew();

	// 浏览服务器指定目录子目录
	public native long ReadDirFromServer(long nOpType, long nMaxItemPerPage,
			long nCurPage, long nSort, String szDirPath, ArrayList<String> pDirListResult);

	// 预取服务器指定目录子目录
	public native void PreReadDirFromServer(long nOpType, long nMaxItemPerPage,
			long nCurPage, long nSort);

	// 预取服务器指定目录下文件属性
	public native void PreGetFileAttrFromServer(long dwOpType, long dwMaxItemPerPage,
			long nCurPage, long dwSortField);

	// 下载服务器文件
	public native long DownloadFile(String szServerFileName, String szLocalFileName,
			int AutoOverWrite, LongBuffer pCookieID);

	// 上传服务器文件
	public native long UploadFile(String szLocalFileName, String szServerFileName,
			LongBuffer pCookieID);

	// 上传小文件接口
	public native long CopyToCreateFile(long dwOplogID, long dwOplogParam, long dwStr1Offset,
			long dwFileSize, String szFileData);

	// 获取文件属性
	public native long NSGetFSElemAttr(String strFilePath, NativeFSElemAttr pNativeFSElemAttr);

	// 获取目录枚举文件属性
	public native void PreGetRelatedFileList(long dwMaxCategory, long nMaxPreItem,
			long dwSearchMode, long nSortField);

	// 读取分类列表
	public native long NSReadClassify(String strParentPath, ArrayList<String> lstSubPath, int nClassType);

	// 读取列表
	public native long NSReadDir(String strParentPath, ArrayList<String> lstSubPath, int bRefresh);

	// 创建文件
	public native long NSCreateFile(String strParentPath, String strFileName, boolean bIsDir);

	// 重命名
	public native long NSRenameFile(String strSourceName, String strDestName, boolean bIsCommunityName);

	// 删除文件
	public native long NSDeleteFile(String strPath, int bDeleteCheck);

	// 清理回收站
	public native long CleanRecycleBin();

	// 把文件另存到本地
	public native long NSSaveAs(String strFileName, int bIsDir, String strLocalFilName);

	// 获取本地数据目录
	public native long PrepareLocalData(String szLocalDataDir, int bMiniDataSync,
			Long pullave, Long pullmin, String strSyncPath, boolean bSyncAccessTime);

	// 同步本地数据
	public native long SyncDir(String strSyncPath, int ORMode, int HMode);

	// 开启同步云盘
	public native long StartSync(String szSyncConfigFile);

	// 登陆服务器
	public native long Login(String szUserName, String szPassword, String szServerIP,
			IDataStream pUserNickName, String UseType);

	// 获取已有的最新用户名
	public native long GetLatestUser(StringBuffer szUserNameBuffer);

	// 获取本地配置文件根目录
	public native long GetRootDirectory(StringBuffer strPath);

	// 获取安装路径
	public native long GetInstallPath(StringBuffer strPath);

	// 加载指定用户配置
	public native long GetUserConfig(String szUserName, NativeUserConfig pUserConfig);

	// 保存指定用户的配置
	public native long SaveUserConfig(String szUserName);

	// 删除指定用户配置
	public native long DelUserConfig(String szUserName);

	// 写内存对象到永久存储
	public native long SetUserConfig(String szUserName, NativeUserConfig pUserConfig);

	// 检测dwAttr权限
	public native long IsAccessRight(long dwFileID, long dwAttr);

	// 取消所有正在进行的网络传输
	public native void CancelAllTransfer();

	// 获取进度信息
	public native long QueryProgressStatus(long nFileCookieID,
			NativeProgressStatus pNativeProgressStatus);

	// 获取上传和下载速度限制
	public native long GetSpeedStatus(IntBuffer dwUploadSpeed);

	// 申请新的校验码
	public native long RequestNewValidateCode(NativeIDataStream pDataStream);

	// 设置是否记住密码
	public native long RememberPassword(boolean bRemember);

	// 重新尝试登陆
	public native long RetryLogin();

	// 判读用户名是否存在
	public native long CheckUserNameExist(String szUserName, long nAttr);

	// 注册为新用户
	public native long QuickRegister(String strUserName, String strPassword,
			String strInvCode, String nAttr);

	// 设置图形验证码
	public native long SetValidateCode(String strValidateCode);

	public native long SetUserStatus(String strUserName, boolean nStatus);

	public native long UpdateUserSpace(String strUserName, long dwCapacity,
			long dwFileCount);

	// 删除好友
	public native int DeleteUserFromFriendList(String strFriendList, String strUserName);

	// 添加好友
	public native long AddUserToFriendList(String strFriendList, String strNewNames);

	public native long DeleteFriendList(String strFriendList);

	/**
	 * Takes no holder argument, so the returned long is its only result; the same holds for
	 * IsMyCommunity, GetShareFileStatus and QueryActiveOpType.
	 */
	public native long IsMyFriend(String strFriendDisplayName);

	// 获得好友列表
	public native long GetMyAllFriend(String dwFriendListID, ArrayList<String> pMyFriendList);

	// 设置用户密码
	public native long UpdateUserVerifyInfo(String szPassword, String szHint,
			String szAnswer);

	/**
	 * Unlike UpdateUserVerifyInfo above, which has no user name argument, this takes the user name
	 * and the old password along with the new one.
	 */
	public native long ChangePassword(String szUserName, String strOldPassword,
			String strNewPassword);

	// 重置密码
	public native long ResetPassword(String strUserName, String szMailAddress,
			IDataStream pDataStream);

	// 获取用户信息
	public native long GetUserName(StringBuffer strUserName);

	// 获取当前登录用户ID
	public native long GetUserID(LongBuffer pdwUserID);

	// 判断登录状态
	public native long GetLoginStatus(IntBuffer pdwLoginStatus);

	/**
	 * The StringBuffer is the only argument that can carry a user name back, since the mail
	 * address is an immutable String.
	 */
	public native long GetUserNameByMail(String szMailAddress, StringBuffer strUserName);

	// 获取共享文件所在云镜用户名
	public native int GetShareForMe(String szPCFileName, String szUserName,
			LongBuffer dwUserID, StringBuffer szFileName, LongBuffer dwFileID);

	// 获取共享给我的文件列表
	public native long GetShareForMeFileList(long nOpType, long nMaxItemPerPage,
			long nCurPage, long nSort, LongBuffer nFileID, ArrayList<String> pDirListResult);

	// 获取推荐用户
	public native long GetRecommandUser(long dwNumPerOpType, long dwUserType,
			LongBuffer dwUserID, ArrayList<String> xmlResult);

	// 获取推荐文件
	public native long GetRecommandFile(long dwNumPerOpType, long dwFileType,
			long dwNumberOfResult, LongBuffer dwUserID, ArrayList<String> xmlResult);

	// 搜索好友
	public native long SearchUser(String strUserKeyword, long dwNumPerOpType,
			long dwNumberOfResult, long dwUserType, LongBuffer dwUserID,
			ArrayList<String> xmlNameArray);

	// 获取我的社区
	public native long GetMyCommunityList( ArrayList<String> xmlResult);

	// 判断是否是加入状态
	public native long IsMyCommunity(String strCommunityName);

	// 获取推荐社区列表
	public native long GetRecommandCommunity(long dwNumPerOpType,
			long dwNumberOfResult, LongBuffer dwUserID, ArrayList<String> xmlResult);

	// 搜索社区列表
	public native long SearchCommunity(String strCommunityKeyword,
			long dwNumPerOpType, long dwNumberOfResult, long dwUserID,
			LongBuffer dwNumberOfRecord, ArrayList<String> pUserAttrArray);

	// 加入一个社区
	public native long JoinCommunity(String strCommunityName);

	// 退出一个社区
	public native long ExitCommunity( String strCommunityName);

	// 获取用户信息
	public native long GetUserInfo(String strUserName,
			NativeUserInfo pNativeUserInfo);

	// 获取用户信息
	public native long GetUserInfoByID(String strUserName, long dwUserID,
			NativeUserInfo pNativeUserInfo);

	// 获取用户注册配置文件信息
	public native long GetUserRegInfo(String strUserName,
			NativeUserRegInfo pNativeUserRegInfo);

	// 获取用户能力
	public native long GetUserCapacity(NativeUserCapacity pUserCapacity);

	// 设置用户注册配置文件信息
	public native long SetUserRegInfo(String strUserName, String strHeadImage,
			NativeUserRegInfo pNativeUserRegInfo);

	// 发送邀请
	public native long SendInvitations(String szPlatForm, String strUserNames,
			String strWebID, String strWeiHao, int dwLength);

	// 快速注册发验证码邮件
	public native long SendActivateCodeMail();

	/**
	 * NSCopyFile and NSMoveFile below take the same source and destination path pair and no
	 * holder, so the long return is their only result.
	 */
	public native long NSCopyFile(String strSourceName, String strDestName);

	public native long NSMoveFile(String strSourceName, String strDestName);

	public native long GetCommunityMemberList(String strCommuniyName, int dwRange,
			int dwNumberOfResult, ArrayList<String> xmlResult);

	public native long GetCommunityInfo(String strCommuniyName,
			NativeCommunityInfo pCommunityInfo);

	// 获取文件版本列表
	public native long GetVersionList(String strFilePath,
			ArrayList<NativeVersionInfo> listVersion);

	// 分享文件给好友
	public native long ShareFileToUser(String strShareRootPath, String strShareName,
			String strComment, long dwFlag, String szDaysTime,
			String szPassword, String strUmstrFriendsName);

	/**
	 * Same arguments as ShareFileToUser except the last one, strUmstrAllow, which takes the place
	 * of the friends list.
	 */
	public native long ShareFileToCommunity(String strShareRootPath, String strShareName,
			String strComment, long dwFlag, String szDaysTime,
			String szPassword, String strUmstrAllow);

	/**
	 * Drops strComment and ends with strDomain instead of a friends or allow list.
	 */
	public native long ShareFileToPublic(String strShareRootPath, String strShareName,
			long dwFlag, String szDaysTime, String szPassword, String strDomain);

	public native long UnShareFile(String szShareName, String nNum, int dwFlag,
			String szCommunityName);

	/**
	 * pBuffer is the only argument here able to carry the link text back.
	 */
	public native long GetWebLinkString(String szFullPath, StringBuffer pBuffer);

	public native long GetShareFileStatus(String szShareNamePath);

	public native long GetShareTime(String szPCFileName, StringBuffer strShareTime);

	public native long GetShareDescription(String szPCFileName, StringBuffer strShareDescription);

	/**
	 * Only pSearchFileList is mutable among these arguments, so it is the only one through which
	 * results can come back.
	 */
	public native long SearchSubFile(String strKeyWord, String strCurrentDir, int dwListMode,
			int nOffsetFlag, ArrayList<String> pSearchFileList, int nStep);

	public native long QueryActiveOpType(int nOptFullPath);

	/**
	 * ClearFileAttrCache and ClearFileCache return void, so a caller cannot learn from them
	 * whether anything was cleared.
	 */
	public native void ClearFileAttrCache();

	public native void ClearFileCache();

	public native long CopyFileFromLocalCache(String szLocalFullPath, String szServerFullPath);

	/**
	 * Takes width and height as int, whereas GetThumbnailWebLink below takes them as long;
	 * strRequestUrl is the output holder.
	 */
	public native long GetThumbnailUrl(long dwOpType, long dwFileID, String szFullPath,
			long dwFileSize, long dwFlag, int nWidth, int nHeight,
			StringBuffer strRequestUrl);

	public native long GetThumbnailWebLink(String szFullPath, long nWidth, long nHeight,
			StringBuffer pBuffer);

	public native long ShutDown();

	/**
	 * Takes dwPageStartNo as a LongBuffer, so native code can write a page position back.
	 * GetShareFileListFromCommunity below takes the start as a plain long and makes dwcommunityID
	 * the holder instead.
	 */
	public native long GetShareFileListFromAllCommunity(long dwFileClassType, long dwPageSize,
			LongBuffer dwPageStartNo, ArrayList<String> pShareFileList);

	public native long GetShareFileListFromCommunity(long dwFileClassType, long dwPageSize,
			long dwPageStartNo, LongBuffer dwcommunityID,
			ArrayList<String> pShareFileList);

	/**
	 * Like the all-community variant, it takes its page start as a LongBuffer. Its Pre-
	 * counterpart below returns void and takes dwFlag where this one takes a start position.
	 */
	public native long GetShareFileListFromAllFriend(long dwFileClassType, long dwPageSize,
			LongBuffer dwPageStartNo, ArrayList<String> pShareFileList);

	public native void PreGetShareFileListFromAllFriend(long dwFileClassType, long dwPageSize,
			long dwFlag);

	/**
	 * Same argument layout as GetShareFileListFromCommunity, with dwcommunityID as the LongBuffer
	 * holder.
	 */
	public native long GetShareFileListFromFriend(long dwFileClassType, long dwPageSize,
			long dwPageStartNo, LongBuffer dwcommunityID,
			ArrayList<String> pShareFileList);

	public native long GetMyShareInfo(String strShareName, ArrayList<String> xmlResult);

	// 由本地库回调，把结果转发给 TaskService 的处理器
	public void nativecallback(int MsgID, int Result, String FullPath, long CookID) {
		// Result is logged through Integer.toHexString, which prints a negative int in its 32-bit
		// two's-complement form, so -1 appears as ffffffff.
		LogShow.v("JavaLog",
				"iMsgID=" + MsgID + ",iResult=" + Integer.toHexString(Result) + ", filePath=" + FullPath + ", cookID="
				+ CookID);
		// msg.what stays at its default of 0, so MsgID reaches the handler only through the bundle
		// entry CallBack_MsgID.
		Message msg = new Message();
		Bundle b = new Bundle();
		// These four keys must match the ones the handler reads. Bundle getters return a default
		// such as 0 or null for a missing key, so a renamed key drops its value without any error.
		b.putInt("CallBack_MsgID", MsgID);
		b.putInt("CallBack_Result", Result);
		b.putLong("CallBack_CookId", CookID);
		b.putString("CallBack_FilePath", FullPath);
		msg.setData(b);
		// While callBackHandler is null, the callback is only logged and then dropped; nothing
		// queues it for later delivery.
		if (TaskService.callBackHandler != null) {
			// sendMessage queues the message on the handler's Looper, so the follow-up work runs
			// on that thread rather than on the thread that invoked nativecallback.
			TaskService.callBackHandler.sendMessage(msg);
		}
	}

	/**
	 * The stream is named by a plain long value, pStream, rather than by a wrapper object.
	 */
	public native long CloseStream(long pStream);

	/**
	 * dwuserExist is an IntBuffer, the only argument that can return a status, since szUserName is
	 * immutable.
	 */
	public native long QueryUserStatus(String szUserName, IntBuffer dwuserExist);

	public native long RequestShareAuthorize(String szMyName, String szFriendName,
			String szShareName, String szCommentText, long dwFlag);

	public native long PostStartSystem();

	/**
	 * Takes only the user name, like SaveUserConfig and DelUserConfig.
	 */
	public native long UnsetUserConfig(String szUserName);

}
