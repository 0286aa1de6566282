/*
 * Puts directories before files and sorts files by extension in descending order, ignoring case;
 * files with the same extension and pairs of directories tie.
 */
package com.melvilor.disk99.util;

import com.melvilor.disk99.entity.FileInfo;

import java.util.Comparator;

public class FileComparatorTypeDown implements Comparator<FileInfo> {
	@Override
	public int compare(FileInfo f1, FileInfo f2) {
		if (f1.IsDirectory && !f2.IsDirectory) {
			return -1000;
		} else if (!f1.IsDirectory && f2.IsDirectory) {
			return 1000;
		} else {
			// lastIndexOf returns -1 for a name without a dot, so the whole name serves as the
			// extension; "a.tar.gz" gives "gz".
			String f1Type = f1.Name.substring(f1.Name.lastIndexOf(".") + 1);
			String f2Type = f2.Name.substring(f2.Name.lastIndexOf(".") + 1);
			if (!f1.IsDirectory && !f2.IsDirectory) {
				return 0 - f1Type.compareToIgnoreCase(f2Type);
			} else {
				// f1 f2都是文件夹，无需排序
				return 0;
			}
		}

	}
}
