/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeCommunityInfo bound by GetCommunityInfo to a community of the server.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeCommunityInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

@Implements(NativeCommunityInfo.class)
public class ShadowNativeCommunityInfo {
	@RealObject
	private NativeCommunityInfo real;

	private Properties community() {
		return (Properties) Server.get().data(real.GetPointer());
	}

	/** The name shown for the community. */
	@Implementation
	protected String GetNickName() {
		return community().getProperty("nickName");
	}

	/** The name the library knows the community by: its number (圈号). */
	@Implementation
	protected String GetCommunityName() {
		return community().getProperty("id");
	}

	@Implementation
	protected String GetDescription() {
		return community().getProperty("description");
	}

	@Implementation
	protected String GetOwner() {
		return community().getProperty("owner");
	}

	@Implementation
	protected long GetAdminList(ArrayList<String> listIds) {
		listIds.addAll(Arrays.asList(community().getProperty("admins").split(",")));
		return Server.OK;
	}

	/** How many accounts joined it. */
	@Implementation
	protected long GetTotalUser() {
		return Social.count("communities", community().getProperty("id"));
	}

	/** How many files are shared to it now. */
	@Implementation
	protected long GetTotalFile() {
		long n = 0;
		for (Properties share : Shares.records()) {
			n += Shares.COMMUNITY.equals(share.getProperty("audience")) && share.getProperty("to").equals(community().getProperty("id")) ? 1 : 0;
		}
		return n;
	}

	/** The handles of the items shared to it, newest first. */
	@Implementation
	protected long GetListScanShareFileItem(ArrayList<String> listIds) {
		return ShareItems.community(community().getProperty("id"), listIds);
	}

	/** No community has a head image of its own: the app shows its default one. */
	@Implementation
	protected String GetHeadImage() {
		return community().getProperty("headImage", "");
	}
}
