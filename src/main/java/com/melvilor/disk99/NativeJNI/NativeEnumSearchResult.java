package com.melvilor.disk99.NativeJNI;

/**
 * Empty JavaBaseObject subclass that adds nothing beyond the inherited handle.
 */
class NativeEnumSearchResult extends JavaBaseObject 
{}
