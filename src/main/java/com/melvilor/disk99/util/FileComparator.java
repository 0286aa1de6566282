/*
 * Puts directories before files, then orders entries of the same kind by case-sensitive name, so
 * "B" sorts before "a".
 */
package com.melvilor.disk99.util;

import com.melvilor.disk99.entity.FileInfo;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> {
	@Override
	public int compare(FileInfo f1, FileInfo f2) {
		if (f1.IsDirectory && !f2.IsDirectory) {
			return -1000;
		} else if (!f1.IsDirectory && f2.IsDirectory) {
			return 1000;
		} else {
			return f1.Name.compareTo(f2.Name);
		}
	}
}
