/*
 * Base wrapper holding a native handle in m_pointer, read and written through GetPointer and
 * SetPointer.
 */
package com.melvilor.disk99.NativeJNI;

public class JavaBaseObject {
	long m_pointer;
	public long GetPointer() {return m_pointer;}
	public void SetPointer(long p) {m_pointer=p;}
	public void Finalize() {}
	public native int Release(long p);
}
