/*
 * Describes one queued transfer task: an ID, a type (download, upload, finished, open), a state
 * (wait through cancel), size, progress and paths. A new task starts as a waiting download.
 */
package com.melvilor.disk99.entity;

import java.nio.LongBuffer;

public class TaskInfo 
{
	//动态队列管理任务state
	public static final int STATE_WAIT = 0;
	public static final int STATE_RETRY = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_ONGOING = 3;
	public static final int STATE_FINISH = 4;
	public static final int STATE_CANCEL = 5;
	
	//动态队列管理任务type
	public static final int TYPE_DOWNLOAD = 0;
	public static final int TYPE_UPLOAD = 1;
	public static final int TYPE_FINISHED = 2;
	public static final int TYPE_OPEN = 3;
	
	
	
	
	public int id = 0;
	public int type = TYPE_DOWNLOAD;
	public int state = STATE_WAIT;
	public long size = 0;//总大小
	public String name = "";
	public int progress;
	
	public String strJniPath = "";
	
	public String strLocalPath = "";//任务中本地路径
	
	/**
	 * Starts as null. Nothing in this class allocates it.
	 */
	public LongBuffer cookieId = null;
}
