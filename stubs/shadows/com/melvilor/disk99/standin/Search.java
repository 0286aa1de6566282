/*
 * Stand-in for the native library 99pan_jni: the server's search of a user's tree (SearchSubFile).
 * A hit is a file or folder below the folder searched whose name holds the keyword, in any case; it is
 * listed as its full server path ("/a/b/name"), the hits in path order.
 */
package com.melvilor.disk99.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class Search {
	/**
	 * @param top the most hits to list
	 * @param offset the number of the first hit to list, from 1
	 * @param step 0, the only value the app passes: the whole tree below the folder
	 */
	static long find(String keyword, String dir, int top, int offset, ArrayList<String> hits, int step) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			if (!s.file(dir).isDirectory()) {
				return Server.NOT_EXIST;
			}
			List<String> all = new ArrayList<String>();
			walk(s.file(dir), dir, keyword.toLowerCase(Locale.ROOT), all);
			for (int i = Math.max(offset, 1) - 1; i < all.size() && hits.size() < top; i++) {
				hits.add(all.get(i));
			}
			return Server.OK;
		}
	}

	private static void walk(File folder, String path, String keyword, List<String> all) {
		String[] names = folder.list();
		if (names == null) {
			return;
		}
		Arrays.sort(names);
		for (String name : names) {
			String child = Attr.child(path, name);
			if (name.toLowerCase(Locale.ROOT).contains(keyword)) {
				all.add(child);
			}
			walk(new File(folder, name), child, keyword, all);
		}
	}
}
