/*
 * Puts directories before files and sorts files by name in ascending order, ignoring case; any two
 * directories tie and keep their order under a stable sort.
 */
package com.melvilor.disk99.util;

import com.melvilor.disk99.entity.FileInfo;

import java.util.Comparator;

public class FileComparatorNameUp implements Comparator<FileInfo> {
	@Override
	public int compare(FileInfo f1, FileInfo f2) {
		if (f1.IsDirectory && !f2.IsDirectory) {
			return -1000;
		} else if (!f1.IsDirectory && f2.IsDirectory) {
			return 1000;
		} else if (!f1.IsDirectory && !f2.IsDirectory) {
			return f1.Name.compareToIgnoreCase(f2.Name);
		} else {
			return 0;
		}
	}
}
