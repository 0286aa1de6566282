/*
 * Orders FileInfo entries for an upload list by IsFile, IsDirectory and Status, where statuses 2,
 * 5, 7, 12, 13 and 14 form one group tested in several branches. The first branch that matches
 * decides the result, and only its sign matters to the sort.
 */
package com.melvilor.disk99.util;

import com.melvilor.disk99.entity.FileInfo;

import java.util.Comparator;

//文件夹——任务链接未保存完（现在作为文件夹显示的）——任务链接未保存完（现在作为文件显示的）
public class MyDiskUploadComparator implements Comparator<FileInfo> {

	/**
	 * Entries with both IsFile and IsDirectory set come before grouped-status entries, which come
	 * before plain files outside the group; within the group, 2 and 12 precede 5, 7, 13 and 14.
	 * Example: a plain file with status 2 against one with status 5 fails the first four tests and
	 * returns -1000, so it sorts first.
	 */
	@Override
	public int compare(FileInfo file1, FileInfo file2) {
		if((file1.IsFile && file1.IsDirectory) && (file2.Status == 2 || file2.Status == 5 || file2.Status == 7 || file2.Status == 12 || file2.Status == 13 || file2.Status == 14)){
			return -1000;
		}else if(file1.IsFile && !file1.IsDirectory && !(file1.Status == 2 || file1.Status == 5 || file1.Status == 7 || file1.Status == 12 || file1.Status == 13 || file1.Status == 14) && (file2.Status == 2 || file2.Status == 5 || file2.Status == 7 || file2.Status == 12 || file2.Status == 13 || file2.Status == 14)){
			return 1000;
		}else if( (file1.Status == 2 || file1.Status == 5 || file1.Status == 7 || file1.Status == 12 || file1.Status == 13 || file1.Status == 14) && file2.IsDirectory && file1.IsFile){
			return 1000;
		}else if( (file1.Status == 2 || file1.Status == 5 || file1.Status == 7 || file1.Status == 12 || file1.Status == 13 || file1.Status == 14) && !file2.IsDirectory && !(file2.Status == 2 || file2.Status == 5 || file2.Status == 7 || file2.Status == 12 || file2.Status == 13 || file2.Status == 14) && file1.IsFile){
			return -1000;
		}else if((file1.Status == 2 || file1.Status == 12) && (file2.Status == 5 || file2.Status == 7 || file2.Status == 13 || file2.Status == 14)){
			return -1000;
		}else if((file2.Status == 2 || file2.Status == 12) && (file1.Status == 5 || file1.Status == 7 || file1.Status == 13 || file1.Status == 14)){
			return 1000;
		}else{
			// Pairs no branch covers, including two entries with the same status, compare as equal
			// and keep their order under a stable sort.
			return 0;
		}
	}

}
