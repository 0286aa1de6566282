/*
 * Stand-in for the native library 99pan_jni: what the library knows of one file of the server's store,
 * bound to a NativeFSElemAttr by NSGetFSElemAttr.
 */
package com.melvilor.disk99.standin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class Attr {
	final long owner;
	final File file;
	final long id;

	Attr(long owner, String path) {
		this.owner = owner;
		this.file = new File(Server.get().root(owner), path);
		this.id = Server.get().fileId(owner, path);
	}

	String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
	}

	/** "/" + "a" is "/a"; "/a" + "b" is "/a/b". */
	static String child(String parent, String name) {
		return parent.endsWith("/") ? parent + name : parent + "/" + name;
	}

	static String parent(String path) {
		int i = path.lastIndexOf('/');
		return i <= 0 ? "/" : path.substring(0, i);
	}
}
