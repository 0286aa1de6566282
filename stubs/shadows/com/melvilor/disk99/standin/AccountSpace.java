/*
 * Stand-in for the native library 99pan_jni and its server: an account's storage space (the bytes of
 * the user's tree in the store, and the account's limit in GB, kept in its properties as
 * "capacityLimit", default 10), and the library's local cache of file contents (the folder "cache" of
 * the store), which ClearFileCache drops.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeUserCapacity;

import java.io.File;
import java.util.Properties;

public class AccountSpace {
	/** The limit of an account that has none of its own, in GB. */
	static final long DEFAULT_LIMIT_GB = 10;

	/** Fills the holder with the logged-in account's space: {used bytes, limit in GB}. */
	static long capacity(Server s, NativeUserCapacity holder) {
		synchronized (s) {
			Properties me = s.me();
			if (me == null) {
				return Server.NOT_LOGGED_IN;
			}
			long limit = Long.parseLong(me.getProperty("capacityLimit", String.valueOf(DEFAULT_LIMIT_GB)));
			holder.SetPointer(s.handle(new long[] {size(s.root(s.myId())), limit}));
			return Server.OK;
		}
	}

	/** The server's operator sets an account's limit, in GB. */
	public static void setLimit(String name, long gb) {
		Server s = Server.get();
		synchronized (s) {
			Properties account = s.account(name);
			account.setProperty("capacityLimit", String.valueOf(gb));
			s.saveAccount(account);
		}
	}

	/** The library's local cache of file contents. */
	public static File cache() {
		return new File(Server.get().store, "cache");
	}

	static void clearCache() {
		Server.delete(cache());
	}

	private static long size(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			return f.length();
		}
		long size = 0;
		for (File c : children) {
			size += size(c);
		}
		return size;
	}
}
