/*
 * Orders entries by name alone, ignoring case, with no grouping of directories.
 */
package com.melvilor.disk99.util;

import com.melvilor.disk99.entity.FileInfo;

import java.util.Comparator;

public class FileClassfyComparator implements Comparator<FileInfo> {
	@Override
	public int compare(FileInfo f1, FileInfo f2) {
		return f1.Name.compareToIgnoreCase(f2.Name);
	}
}
