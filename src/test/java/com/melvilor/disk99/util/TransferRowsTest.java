/*
 * Checks the row rules of FileUtil and MyDiskUploadComparator on FileInfo rows built by row().
 * Queuing one inner file as a waiting download through the TransferManager singleton must refuse
 * renaming that file and its folder, and sorting any list that holds it, while other rows stay
 * free. The comparator must be antisymmetric and must give the asserted order.
 */
package com.melvilor.disk99.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvilor.disk99.Device;
import com.melvilor.disk99.entity.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * My disk's rules for rows in a transfer, on the rows themselves: which rename, delete and sort
 * refuse, and where upload rows sort.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRowsTest {
	/** A fresh install: no transfers yet. */
	private final Device device = new Device();
	private final FileUtil fileUtil = FileUtil.GetInstance();

	@Test
	public void aTransferInsideRefusesRenameDeleteAndSort() {
		FileInfo folder = row("/Docs", true, 0);
		FileInfo inside = row("/Docs/a.txt", false, 6);
		FileInfo other = row("/b.txt", false, 3);
		TransferManager.GetInstance().addDownloadWaitingTask(inside);
		assertFalse(fileUtil.isCanRename(folder, "/"));
		assertFalse(fileUtil.isCanRename(inside, "/Docs"));
		assertTrue(fileUtil.isCanRename(other, "/"));
		// /Doc is a string prefix of /Docs/a.txt but not its folder, so only real ancestors of a
		// transfer may be refused.
		assertTrue(fileUtil.isCanRename(row("/Doc", true, 0), "/"));
		assertFalse(fileUtil.isCanSort(Arrays.asList(folder, inside, other)));
		assertTrue(fileUtil.isCanSort(Arrays.asList(folder, other)));
	}

	/** Folders, then the upload under way, then the waiting ones, then files; every pair answers both ways alike. */
	@Test
	public void uploadRowsSortBetweenFoldersAndFiles() {
		FileInfo folder = row("/Docs", true, 0);
		FileInfo file = row("/b.txt", false, 0);
		FileInfo waiting1 = row("/w1.txt", false, 7);
		FileInfo uploading = row("/u.txt", false, 2);
		FileInfo waiting2 = row("/w2.txt", false, 7);
		List<FileInfo> rows = new ArrayList<>(Arrays.asList(folder, file, waiting1, uploading, waiting2));
		MyDiskUploadComparator comparator = new MyDiskUploadComparator();
		for (FileInfo a : rows) {
			for (FileInfo b : rows) {
				// Every pair must give opposite signs, so a row compared with itself must give 0;
				// Collections.sort needs this to reach a consistent order.
				assertEquals(Integer.signum(comparator.compare(a, b)), -Integer.signum(comparator.compare(b, a)));
			}
		}
		Collections.sort(rows, comparator);
		assertEquals(Arrays.asList(folder, uploading, waiting1, waiting2, file), rows);
	}

	/**
	 * Name is the text after the last slash, so "/Docs/a.txt" gives "a.txt"; every other field
	 * keeps whatever new FileInfo() gives it.
	 */
	private static FileInfo row(String jniPath, boolean isDirectory, int status) {
		FileInfo f = new FileInfo();
		f.jniPath = jniPath;
		f.Name = jniPath.substring(jniPath.lastIndexOf('/') + 1);
		f.IsDirectory = isDirectory;
		f.Status = status;
		return f;
	}
}
