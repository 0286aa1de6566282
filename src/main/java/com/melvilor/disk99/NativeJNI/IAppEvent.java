/*
 * Native accessors for an event's ID, type and life-cycle level; only the ID can be set.
 */
package com.melvilor.disk99.NativeJNI;

class IAppEvent 
{
	public native long  GetEventID(); 
	public native int  GetEventType(); 	// NS_EVENT_???,
	public native int  GetLifeCycleLevel();
		
	public native void       SetEventID(long njEventID);
}
