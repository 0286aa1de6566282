/*
 * Puts directories before files and orders files from largest to smallest Size; for example, 10
 * against 5 gives -1000, so 10 comes first. Equal sizes and pairs of directories tie.
 */
package com.melvilor.disk99.util;

import com.melvilor.disk99.entity.FileInfo;

import java.util.Comparator;

public class FileComparatorSizeDown implements Comparator<FileInfo> {
	@Override
	public int compare(FileInfo f1, FileInfo f2) {
		if (f1.IsDirectory && !f2.IsDirectory) {
			return -1000;
		} else if (!f1.IsDirectory && f2.IsDirectory) {
			return 1000;
		} else if (!f1.IsDirectory && !f2.IsDirectory) {
			if (f1.Size > f2.Size) {
				return -1000;
			} else if (f1.Size < f2.Size) {
				return 1000;
			} else {
				return 0;
			}
		} else {
			return 0;
		}

	}
}
