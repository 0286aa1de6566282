/*
 * Empty JavaBaseObject subclass whose only state is the inherited handle.
 */
package com.melvilor.disk99.NativeJNI;

class IAppShareData extends JavaBaseObject {}
