/*
 * Sorts upload entries with directories before files, then by name ignoring case. Only the sign of
 * the ±1000 results matters under the Comparator contract.
 */
package com.melvilor.disk99.util;

import com.melvilor.disk99.entity.UpLoadFileInfo;

import java.util.Comparator;

public class UpLoadFileComparator implements Comparator<UpLoadFileInfo>{

	@Override
	public int compare(UpLoadFileInfo object1, UpLoadFileInfo object2) {
		if(object1.IsDirectory&&!object2.IsDirectory)return -1000;
		else if(!object1.IsDirectory&&object2.IsDirectory)return 1000;
		else return object1.Name.compareToIgnoreCase(object2.Name);
	}

}
