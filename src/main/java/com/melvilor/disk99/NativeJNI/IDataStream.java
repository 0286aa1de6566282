/*
 * Empty type whose package-private constructor allows creation only inside this package.
 */
package com.melvilor.disk99.NativeJNI;

public class IDataStream {
	IDataStream() {}
}
