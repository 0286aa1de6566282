/*
 * Native hooks that take an IAppEvent, one for creation and one for removal.
 */
package com.melvilor.disk99.NativeJNI;

class INSEventCallback extends JavaBaseObject {
	public native void OnEventCreated( IAppEvent event );
	public native void OnEventRemoved( IAppEvent event ); 

}
