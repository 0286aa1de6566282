package com.melvilor.disk99.NativeJNI;

/**
 * Empty JavaBaseObject subclass that carries only the inherited native handle.
 */
class NativeEnumExtensionCapacity extends JavaBaseObject 
{}
