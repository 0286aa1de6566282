/*
 * Plain holder for an error code, operation type, object name and event-type set.
 */
package com.melvilor.disk99.NativeJNI;

import java.util.Set;

class APP_EVENT_FILTER{
	  int        nErrorCode;
	 int         eOpType;
	 String      strObjName;
	 Set<Integer>  listEventType;
}
