/*
 * Package-private holder for a sync renew flag and a priority.
 */
package com.melvilor.disk99.NativeJNI;

class APP_SYNC_OPT
{
	 boolean                       bSyncRenew;
	 int nPriority;
};
