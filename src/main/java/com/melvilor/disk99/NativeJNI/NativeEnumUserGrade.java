package com.melvilor.disk99.NativeJNI;

/**
 * Empty JavaBaseObject subclass whose only state is the inherited handle.
 */
class NativeEnumUserGrade extends JavaBaseObject 
{}
