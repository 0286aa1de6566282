/*
 * Stand-in for the native library 99pan_jni and its server: the user's files sorted by kind (pictures,
 * music, video, documents) folder by folder and the thumbnails of pictures, read from the store of Server.
 */
package com.melvilor.disk99.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Classify {
	/** The name the classification gives the root folder. */
	static final String ROOT = "我的网盘";

	/** The extensions of each kind: 1 pictures, 2 music, 3 video, 4 documents (the app's Constant.CLASS_TYPE_*). */
	private static final List<List<String>> KINDS = Arrays.asList(
			Arrays.<String>asList(),
			Arrays.asList("png", "jpg", "jpeg", "bmp", "gif"),
			Arrays.asList("mp3", "wma", "wav", "ape", "flac"),
			Arrays.asList("3gp", "avi", "flv", "mkv", "mov", "mp4", "mpg", "rm", "rmvb", "wmv"),
			Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps"));

	/**
	 * With "" the folders that hold files of the kind, as "<folder>_<count>", the root first; with a folder
	 * (ROOT or its path) the bare names of its files of the kind.
	 */
	static long read(String parent, ArrayList<String> out, int kind) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			if (parent.length() == 0) {
				folders(s.file("/"), "/", kind, out);
				return Server.OK;
			}
			File dir = s.file(parent.equals(ROOT) ? "/" : parent);
			if (!dir.isDirectory()) {
				return Server.NOT_EXIST;
			}
			for (String name : names(dir)) {
				if (is(kind, new File(dir, name))) {
					out.add(name);
				}
			}
			return Server.OK;
		}
	}

	private static void folders(File dir, String path, int kind, ArrayList<String> out) {
		int count = 0;
		for (String name : names(dir)) {
			count += is(kind, new File(dir, name)) ? 1 : 0;
		}
		if (count > 0) {
			out.add((path.equals("/") ? ROOT : path) + "_" + count);
		}
		for (String name : names(dir)) {
			if (new File(dir, name).isDirectory()) {
				folders(new File(dir, name), Attr.child(path, name), kind, out);
			}
		}
	}

	private static List<String> names(File dir) {
		List<String> names = Arrays.asList(dir.list());
		names.sort(null);
		return names;
	}

	/** Whether a file is of the kind, by its extension in any case. */
	static boolean is(int kind, File f) {
		String name = f.getName();
		return f.isFile() && kind < KINDS.size() && KINDS.get(kind).contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
	}

	/** A file:// URL of a picture, known by its owner's and its own id; its thumbnail is the picture itself. */
	static long thumbnail(long ownerId, long fileId, StringBuffer url) {
		String path = Server.get().pathOf(ownerId, fileId);
		File picture = path == null ? null : new File(Server.get().root(ownerId), path);
		if (picture == null || !is(1, picture)) {
			return Server.NOT_EXIST;
		}
		url.append(picture.getAbsoluteFile().toURI());
		return Server.OK;
	}
}
