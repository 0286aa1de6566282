/*
 * Appends to lists the caller supplies: a string is added as given, and a long is wrapped in a new
 * NativeVersionInfo through SetPointer.
 */
package com.melvilor.disk99.NativeJNI;

import java.util.List;

class JavaFactory {

	public void AddString(List<String> listString, String fileString) {
		listString.add(fileString);
	}

	public void AddVersion(List<NativeVersionInfo> listVersion, long lversion) {

		NativeVersionInfo jvi = new NativeVersionInfo();
		jvi.SetPointer(lversion);
		listVersion.add(jvi);
	}
}
