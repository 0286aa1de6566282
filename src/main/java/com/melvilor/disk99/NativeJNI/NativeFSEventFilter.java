/*
 * Declares native setters and getters for an event filter's operation type, event type, error code
 * and object name. Every one of the eight methods returns a long from native code, and the class
 * keeps no Java state.
 */
package com.melvilor.disk99.NativeJNI;

import android.R;

class NativeFSEventFilter extends JavaBaseObject {

	public native long SetOPType(int type);

	public native long SetEventType(int type);

	public native long SetErrorCode(int code);

	public native long SetObjName(R.string objname);

	public native long GetOPType(int type);

	public native long GetEventType(int type);

	public native long GetErrorCode(int code);

	public native long GetObjName(R.string objname);
}
