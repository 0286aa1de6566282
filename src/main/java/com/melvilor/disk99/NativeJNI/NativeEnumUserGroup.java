package com.melvilor.disk99.NativeJNI;

/**
 * Empty JavaBaseObject subclass that adds nothing beyond the inherited handle.
 */
class NativeEnumUserGroup extends JavaBaseObject 
{}
