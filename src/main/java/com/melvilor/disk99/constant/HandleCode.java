/*
 * Integer result codes for operations: 0 for success, 153 for error, and 25 to 28 for reading,
 * stop, cancel and read.
 */
package com.melvilor.disk99.constant;

public class HandleCode {

	
	/**
	 * 操作成功
	 */
	public static final int  CODE_SUCEED=0;
	
	/**
	 * 操作报错
	 */
	public static final int CODE_ERRO=153;
	
	/**
	 * 操作暂停
	 */
	public static final int  CODE_STOP=26;
	
	/**
	 * 操作取消
	 */
	public static final int CODE_CANCEL=27;
	
	/**
	 * 操作读取中
	 */
	public static final int CODE_READING=25;
	
	
	/**
	 * 操作已读取
	 */
	public static final int CODE_READED=28;
	
	
	
	

}
