/*
 * Declares an empty package-private subclass of JavaBaseObject with no members of its own.
 */
package com.melvilor.disk99.NativeJNI;

class NativeUserGroup extends JavaBaseObject {

}
