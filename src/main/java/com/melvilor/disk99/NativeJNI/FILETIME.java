/*
 * Plain holder of two int fields, dwLowDateTime and dwHighDateTime.
 */
package com.melvilor.disk99.NativeJNI;

class FILETIME{
	  int dwLowDateTime;
	 int dwHighDateTime;
}
