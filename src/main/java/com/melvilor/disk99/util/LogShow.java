package com.melvilor.disk99.util;

import android.util.Log;

public class LogShow {

	public static  void v(String tag, String str)
	{
		 // Frame 3 is v's caller. Calling v through another wrapper would report the wrapper.
		 final StackTraceElement[] ste = Thread.currentThread().getStackTrace();

		    String callingMethod = "file= " + ste[3].getFileName()
		        + " func= " + ste[3].getMethodName()
		        + " line= " + ste[3].getLineNumber()+" :: ";

		    Log.v(tag, callingMethod+str );
	}
}
