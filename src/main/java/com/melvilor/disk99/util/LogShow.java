package com.melvilor.disk99.util;

import android.util.Log;

public class LogShow {

	public static  void v(String tag, String str)
	{
		 // The frame after v's own is v's caller. Calling v through another wrapper would report the wrapper.
		 final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		 int i = 0;
		 while (!ste[i].getClassName().equals(LogShow.class.getName())) {
			 i++;
		 }
		 i++;

		    String callingMethod = "file= " + ste[i].getFileName()
		        + " func= " + ste[i].getMethodName()
		        + " line= " + ste[i].getLineNumber()+" :: ";

		    Log.v(tag, callingMethod+str );
	}
}
