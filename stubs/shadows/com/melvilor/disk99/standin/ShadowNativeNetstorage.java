/*
 * Stand-in for the native library 99pan_jni: answers the native methods of NativeNetstorage that the
 * app calls, doing the work of the library and of its server for real against the store of Server.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.IDataStream;
import com.melvilor.disk99.NativeJNI.NativeCommunityInfo;
import com.melvilor.disk99.NativeJNI.NativeFSElemAttr;
import com.melvilor.disk99.NativeJNI.NativeUserCapacity;
import com.melvilor.disk99.NativeJNI.NativeProgressStatus;
import com.melvilor.disk99.NativeJNI.NativeUserInfo;
import com.melvilor.disk99.NativeJNI.Netstorage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Properties;

@Implements(className = "com.melvilor.disk99.NativeJNI.NativeNetstorage")
public class ShadowNativeNetstorage {
	@RealObject
	private Object real;

	private Server server() {
		return Server.get();
	}

	// ---- session: install path, login, register, user ----

	@Implementation
	protected long InitInstallPath(String szInstallPath, String szInifileName) {
		server().callbackTarget = (Netstorage) real;
		return Server.OK;
	}

	/** ("", "") logs in the account remembered from the last login. */
	@Implementation
	protected long Login(String szUserName, String szPassword, String szServerIP, IDataStream pUserNickName, String UseType) {
		Server s = server();
		synchronized (s) {
			s.callbackTarget = (Netstorage) real;
			if (szUserName.length() == 0 && szPassword.length() == 0) {
				String remembered = s.remembered();
				if (remembered == null || s.account(remembered) == null) {
					return Server.BAD_PASSWORD;
				}
				s.session = remembered;
				return Server.OK;
			}
			Properties account = s.account(szUserName);
			if (account == null) {
				return Server.NO_USER;
			}
			if (!account.getProperty("password").equals(szPassword)) {
				return Server.BAD_PASSWORD;
			}
			s.session = account.getProperty("name");
			s.remember(s.session);
			return Server.OK;
		}
	}

	@Implementation
	protected long RetryLogin() {
		return Login("", "", null, null, null);
	}

	/** dwFlag 1 also forgets the remembered account, so the next ("", "") login fails. */
	@Implementation
	protected long Logout(String pszMessage, int dwFlag) {
		Server s = server();
		synchronized (s) {
			s.session = null;
			if (dwFlag == 1) {
				s.remember(null);
			}
		}
		return Server.OK;
	}

	/** The logged-in account's name, or the remembered one while a login is still running. */
	@Implementation
	protected long GetUserName(StringBuffer strUserName) {
		Server s = server();
		String name = s.session != null ? s.session : s.remembered();
		if (name == null) {
			return Server.NOT_LOGGED_IN;
		}
		strUserName.append(name);
		return Server.OK;
	}

	@Implementation
	protected long GetUserID(LongBuffer pdwUserID) {
		if (server().me() == null) {
			return Server.NOT_LOGGED_IN;
		}
		pdwUserID.put(0, server().myId());
		return Server.OK;
	}

	/** The app passes the e-mail address as the invitation code. */
	@Implementation
	protected long QuickRegister(String strUserName, String strPassword, String strInvCode, String nAttr) {
		Server s = server();
		synchronized (s) {
			if (s.accountFile(strUserName).exists()) {
				return Server.EXIST;
			}
			if (s.account(strInvCode) != null) {
				return Server.MAIL_EXIST;
			}
			Properties account = new Properties();
			account.setProperty("name", strUserName);
			account.setProperty("password", strPassword);
			account.setProperty("email", strInvCode);
			account.setProperty("id", String.valueOf(s.next("userId", 10001)));
			account.setProperty("registered", String.valueOf(System.currentTimeMillis()));
			s.saveAccount(account);
			return Server.OK;
		}
	}

	@Implementation
	protected long GetUserInfo(String strUserName, NativeUserInfo pNativeUserInfo) {
		return bindUser(server().account(strUserName), pNativeUserInfo);
	}

	@Implementation
	protected long GetUserInfoByID(String strUserName, long dwUserID, NativeUserInfo pNativeUserInfo) {
		return bindUser(server().account(dwUserID), pNativeUserInfo);
	}

	private long bindUser(Properties account, NativeUserInfo holder) {
		if (account == null) {
			return Server.NO_USER;
		}
		holder.SetPointer(server().handle(account));
		return Server.OK;
	}

	/** The library keeps its listings current itself; there is nothing left to fetch. */
	@Implementation
	protected long SyncDir(String strSyncPath, int ORMode, int HMode) {
		return server().me() == null ? Server.NOT_LOGGED_IN : Server.OK;
	}

	/** A prefetch only: the lists are read when asked for. */
	@Implementation
	protected void PreGetShareFileListFromAllFriend(long dwFileClassType, long dwPageSize, long dwFlag) {
	}

	// ---- file tree: each user's files are real files under the store ----

	/** Names the server gives its own folders; no file may take them. */
	static final java.util.List<String> RESERVED = java.util.Arrays.asList("共享", "回收站", "我的分享", "我的网盘", "我收到的文件");

	@Implementation
	protected long NSReadDir(String strParentPath, ArrayList<String> lstSubPath, int bRefresh) {
		if (server().me() == null) {
			return Server.NOT_LOGGED_IN;
		}
		String[] names = server().file(strParentPath).list();
		if (names == null) {
			return Server.NOT_EXIST;
		}
		for (String name : names) {
			lstSubPath.add(name);
		}
		return Server.OK;
	}

	@Implementation
	protected long NSGetFSElemAttr(String strFilePath, NativeFSElemAttr pNativeFSElemAttr) {
		if (server().me() == null) {
			return Server.NOT_LOGGED_IN;
		}
		if (!server().file(strFilePath).exists()) {
			return Server.NOT_EXIST;
		}
		pNativeFSElemAttr.SetPointer(server().handle(new Attr(server().myId(), strFilePath)));
		return Server.OK;
	}

	@Implementation
	protected long NSCreateFile(String strParentPath, String strFileName, boolean bIsDir) {
		Server s = server();
		synchronized (s) {
			long rc = checkNewName(strParentPath, strFileName);
			if (rc != Server.OK) {
				return rc;
			}
			String path = Attr.child(strParentPath, strFileName);
			File f = s.file(path);
			try {
				if (!(bIsDir ? f.mkdir() : f.createNewFile())) {
					return Server.NOT_EXIST;
				}
			} catch (IOException e) {
				return Server.NOT_EXIST;
			}
			s.fileId(s.myId(), path);
			return Server.OK;
		}
	}

	/** The new name is a bare name in the same folder. */
	@Implementation
	protected long NSRenameFile(String strSourceName, String strDestName, boolean bIsCommunityName) {
		Server s = server();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			File source = s.file(strSourceName);
			if (!source.exists()) {
				return Server.NOT_EXIST;
			}
			String parent = Attr.parent(strSourceName);
			long rc = checkNewName(parent, strDestName);
			if (rc != Server.OK) {
				return rc;
			}
			String dest = Attr.child(parent, strDestName);
			if (!source.renameTo(s.file(dest))) {
				return Server.NOT_EXIST;
			}
			s.moveIds(s.myId(), strSourceName, dest);
			return Server.OK;
		}
	}

	@Implementation
	protected long NSDeleteFile(String strPath, int bDeleteCheck) {
		Server s = server();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			File f = s.file(strPath);
			if (strPath.equals("/") || !f.exists()) {
				return Server.NOT_EXIST;
			}
			Server.delete(f);
			s.moveIds(s.myId(), strPath, null);
			return Server.OK;
		}
	}

	/** 0 when a file of this name may be made in the folder. */
	private long checkNewName(String parent, String name) {
		if (server().me() == null) {
			return Server.NOT_LOGGED_IN;
		}
		if (name.length() == 0 || name.matches(".*[\\\\/:*?\"<>|].*") || name.equals(".") || name.equals("..")) {
			return Server.BAD_NAME;
		}
		if (RESERVED.contains(name) || server().file(Attr.child(parent, name)).exists()) {
			return Server.EXIST;
		}
		return server().file(parent).isDirectory() ? Server.OK : Server.NOT_EXIST;
	}

	// ---- search (My disk) ----

	/** The hits below strCurrentDir as full server paths (see Search); dwListMode is the most to list, nOffsetFlag the first, from 1. */
	@Implementation
	protected long SearchSubFile(String strKeyWord, String strCurrentDir, int dwListMode, int nOffsetFlag, ArrayList<String> pSearchFileList, int nStep) {
		return Search.find(strKeyWord, strCurrentDir, dwListMode, nOffsetFlag, pSearchFileList, nStep);
	}

	// ---- transfers: downloads, uploads, progress, connection events ----

	/** The file goes to szLocalFileName + szServerFileName; 25 with the cookie when it has started. */
	@Implementation
	protected long DownloadFile(String szServerFileName, String szLocalFileName, int AutoOverWrite, LongBuffer pCookieID) {
		return server().transfers.download(szServerFileName, szLocalFileName, pCookieID);
	}

	@Implementation
	protected long UploadFile(String szLocalFileName, String szServerFileName, LongBuffer pCookieID) {
		return server().transfers.upload(szLocalFileName, szServerFileName, pCookieID);
	}

	@Implementation
	protected long QueryProgressStatus(long nFileCookieID, NativeProgressStatus pNativeProgressStatus) {
		Transfers.Transfer t = server().transfers.get(nFileCookieID);
		if (t == null) {
			return Server.NOT_EXIST;
		}
		pNativeProgressStatus.SetPointer(server().handle(t));
		return Server.OK;
	}

	/** The app passes the server path first and the local path second; the copy comes from the store. */
	@Implementation
	protected long CopyFileFromLocalCache(String szLocalFullPath, String szServerFullPath) {
		File from = server().file(szLocalFullPath);
		File to = new File(szServerFullPath);
		if (!from.isFile()) {
			return Server.NOT_EXIST;
		}
		to.getParentFile().mkdirs();
		try {
			java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return Server.NOT_EXIST;
		}
		return Server.OK;
	}

	// ---- classify and thumbnails ----

	/** The int is the kind: 1 pictures, 2 music, 3 video, 4 documents. */
	@Implementation
	protected long NSReadClassify(String strParentPath, ArrayList<String> lstSubPath, int nClassType) {
		return Classify.read(strParentPath, lstSubPath, nClassType);
	}

	/** The app passes (0, 0, its address, the owner's id, the file's id, 200, 200, url). */
	@Implementation
	protected long GetThumbnailUrl(long dwOpType, long dwFileID, String szFullPath, long dwFileSize, long dwFlag, int nWidth, int nHeight, StringBuffer strRequestUrl) {
		return Classify.thumbnail(dwFileSize, dwFlag, strRequestUrl);
	}

	// ---- sharing a file ----

	/** The app passes the file's name in the days slot and the description in the domain slot. */
	@Implementation
	protected long ShareFileToPublic(String strShareRootPath, String strShareName, long dwFlag, String szDaysTime, String szPassword, String strDomain) {
		return Shares.share(strShareRootPath, szDaysTime, Shares.PUBLIC, "", strDomain);
	}

	/** To one friend, named in the share-name slot; the file's name and the description come last. */
	@Implementation
	protected long ShareFileToUser(String strShareRootPath, String strShareName, String strComment, long dwFlag, String szDaysTime, String szPassword, String strUmstrFriendsName) {
		synchronized (server()) {
			if (server().me() != null && !Social.isFriend(strShareName)) {
				return Social.NOT_FRIEND;
			}
			return Shares.share(strShareRootPath, szDaysTime, Shares.FRIEND, strShareName, strUmstrFriendsName);
		}
	}

	/** To one of the user's communities, its id in the share-name slot. */
	@Implementation
	protected long ShareFileToCommunity(String strShareRootPath, String strShareName, String strComment, long dwFlag, String szDaysTime, String szPassword, String strUmstrAllow) {
		synchronized (server()) {
			long rc = Social.isMember(strShareName);
			return rc != Server.OK ? rc : Shares.share(strShareRootPath, szDaysTime, Shares.COMMUNITY, strShareName, strUmstrAllow);
		}
	}

	/** Ends every share of the file; the app passes ("", -1, ""). */
	@Implementation
	protected long UnShareFile(String szShareName, String nNum, int dwFlag, String szCommunityName) {
		return Shares.unshare(szShareName);
	}

	@Implementation
	protected long GetWebLinkString(String szFullPath, StringBuffer pBuffer) {
		return Shares.link(szFullPath, pBuffer);
	}

	@Implementation
	protected long GetShareFileStatus(String szShareNamePath) {
		return Shares.status(szShareNamePath);
	}

	@Implementation
	protected long GetShareTime(String szPCFileName, StringBuffer strShareTime) {
		Properties share = Shares.latest(szPCFileName);
		if (share == null) {
			return Server.NOT_EXIST;
		}
		strShareTime.append(share.getProperty("time"));
		return Server.OK;
	}

	@Implementation
	protected long GetShareDescription(String szPCFileName, StringBuffer strShareDescription) {
		Properties share = Shares.latest(szPCFileName);
		if (share == null) {
			return Server.NOT_EXIST;
		}
		strShareDescription.append(share.getProperty("description"));
		return Server.OK;
	}

	/** The app passes (its user, the address, the subject, the body, 1). */
	@Implementation
	protected long SendInvitations(String szPlatForm, String strUserNames, String strWebID, String strWeiHao, int dwLength) {
		return Shares.mail(strUserNames, strWebID, strWeiHao);
	}

	// ---- friends, communities, hot files, profiles ----

	/** The app passes (the user to follow, ""). */
	@Implementation
	protected long AddUserToFriendList(String strFriendList, String strNewNames) {
		return Social.follow(strFriendList);
	}

	/** The app passes (the user to stop following, ""). */
	@Implementation
	protected int DeleteUserFromFriendList(String strFriendList, String strUserName) {
		return (int) Social.unfollow(strFriendList);
	}

	@Implementation
	protected long IsMyFriend(String strFriendDisplayName) {
		return Social.isMyFriend(strFriendDisplayName);
	}

	/** Hot files: the files shared to the public, newest first, at most dwNumberOfResult; a user id in dwUserID gives his only. */
	@Implementation
	protected long GetRecommandFile(long dwNumPerOpType, long dwFileType, long dwNumberOfResult, LongBuffer dwUserID, ArrayList<String> xmlResult) {
		return ShareItems.hot(dwUserID.get(0), dwNumberOfResult, xmlResult);
	}

	@Implementation
	protected long GetShareFileListFromAllFriend(long dwFileClassType, long dwPageSize, LongBuffer dwPageStartNo, ArrayList<String> pShareFileList) {
		return ShareItems.friends(dwPageStartNo, dwPageSize, pShareFileList);
	}

	/** The entries of a friend's shared folder, named by the handle of its item. */
	@Implementation
	protected long GetShareFileListFromFriend(long dwFileClassType, long dwPageSize, long dwPageStartNo, LongBuffer dwcommunityID, ArrayList<String> pShareFileList) {
		return ShareItems.entries(dwcommunityID.get(0), dwPageStartNo, dwPageSize, pShareFileList);
	}

	@Implementation
	protected long GetShareFileListFromAllCommunity(long dwFileClassType, long dwPageSize, LongBuffer dwPageStartNo, ArrayList<String> pShareFileList) {
		return ShareItems.communities(dwPageStartNo, dwPageSize, pShareFileList);
	}

	/** The entries of a community's shared folder, named by the handle of its item. */
	@Implementation
	protected long GetShareFileListFromCommunity(long dwFileClassType, long dwPageSize, long dwPageStartNo, LongBuffer dwcommunityID, ArrayList<String> pShareFileList) {
		return ShareItems.entries(dwcommunityID.get(0), dwPageStartNo, dwPageSize, pShareFileList);
	}

	/** Saves a share into the root of the user's tree; the app passes (community id, share number in it, or 0, 0; owner id, file id, name). */
	@Implementation
	protected long CopyToCreateFile(long dwOplogID, long dwOplogParam, long dwStr1Offset, long dwFileSize, String szFileData) {
		return ShareItems.save(dwOplogID, dwOplogParam, dwStr1Offset, dwFileSize);
	}

	/** The app passes its own user's name. */
	@Implementation
	protected long GetMyAllFriend(String dwFriendListID, ArrayList<String> pMyFriendList) {
		return Social.friends(dwFriendListID, pMyFriendList);
	}

	@Implementation
	protected long GetMyCommunityList(ArrayList<String> xmlResult) {
		return Social.myCommunities(xmlResult);
	}

	@Implementation
	protected long GetCommunityInfo(String strCommuniyName, NativeCommunityInfo pCommunityInfo) {
		Properties community = Social.community(strCommuniyName);
		if (community == null) {
			return Server.NOT_EXIST;
		}
		pCommunityInfo.SetPointer(server().handle(community));
		return Server.OK;
	}

	@Implementation
	protected long IsMyCommunity(String strCommunityName) {
		return Social.isMember(strCommunityName);
	}

	@Implementation
	protected long JoinCommunity(String strCommunityName) {
		return Social.join(strCommunityName);
	}

	@Implementation
	protected long ExitCommunity(String strCommunityName) {
		return Social.exit(strCommunityName);
	}

	// ---- account capacity, cache, logout ----

	@Implementation
	protected long GetUserCapacity(NativeUserCapacity pUserCapacity) {
		return AccountSpace.capacity(server(), pUserCapacity);
	}

	@Implementation
	protected void ClearFileCache() {
		AccountSpace.clearCache();
	}
}
