/*
 * Orders strings case-insensitively, so Apple and apple compare equal.
 */
package com.melvilor.disk99.util;

import java.util.Comparator;

public class ReadDirComparator implements Comparator<String>{
	@Override
	public int compare(String lhs, String rhs) {
		return lhs.compareToIgnoreCase(rhs);
	}
}
