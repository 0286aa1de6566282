/*
 * Loads images for list-style screens. A memory-cached Drawable is returned at once; otherwise the
 * request is queued and the image arrives later through a Handler callback. Queued requests sit in
 * a shared list with the newest first, guarded by lockObj. At most three DownloadThreads run at
 * once, and each one pulls the next entry through OnThreadQuit when it finishes. A thread reads a
 * local cache file when one exists; otherwise it opens the URL, saves the file in the background
 * and may downscale it. The first getLoaderInstance call also starts a sweep that trims the cache
 * directories to 300 files, oldest first.
 */
package com.melvilor.disk99.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.IconThreadSharedInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class AsyncImageLoader {
	public static final String TAG = "AsyncImageLoader";
	/**
	 * Computed once when the class is initialized, so it reflects Constant.USER_NAME as it was at
	 * that moment.
	 */
	public static final String PIC_SAVE_PATH = "/mnt/sdcard/99pan/"+Constant.USER_NAME+"/PictureCache";
	private   boolean  isAllowed=true; //是否允许下载显示

	/**
	 * Called on the thread whose Looper backs the Handler that loadDrawable creates, which is the
	 * thread that called loadDrawable.
	 */
	public static interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	// 图片缓存，使用弱引用保存
	private Map<String, WeakReference<Drawable>> imageCache;

	private Semaphore semaphore = new Semaphore(6);

	private static AsyncImageLoader loader = null;
	/**
	 * Guards stackWaiting and mRunningThreadCount in every method that changes them.
	 */
	private static Object lockObj  = new Object();
	/**
	 * Set by the first getLoaderInstance call, so the sweep thread starts only once per class
	 * load.
	 */
	private static boolean sHasBeginRecycle = false;  //避免此线程执行多次垃圾回收检测
	
	private AsyncImageLoader() {
		imageCache = Collections.synchronizedMap(new HashMap<String, WeakReference<Drawable>>());
	}

	/**
	 * Each call builds a new loader and replaces the shared waiting list with an empty one, so
	 * entries queued through any earlier instance leave the queue.
	 */
	public static AsyncImageLoader getLoaderInstance() {
		if(!sHasBeginRecycle){
			sHasBeginRecycle = true;
			new Thread(){
				public void run() {
					deleteFileByTime(new File(PIC_SAVE_PATH));
					deleteFileByTime(new File("/mnt/sdcard/xcf/xcf_pdf/"));
				}
			}.start();
		}
		stackWaiting = new ArrayList<IconThreadSharedInfo>();
		loader = new AsyncImageLoader();
		return loader;
	}

	/**
	 * A count of files kept per swept directory, not a size in bytes.
	 */
	private final static int MAX_FILE_CACIE_SIZE = 300;

	/**
	 * Lists the directory, sorts the files oldest first and deletes the oldest ones beyond
	 * MAX_FILE_CACIE_SIZE; for example, 305 files give removeCount 5, and the five oldest are
	 * deleted.
	 */
	private static void deleteFileByTime(File file) {
		File[] files = file.listFiles();

		// listFiles returns null for a missing path or a non-directory, so an absent cache folder
		// is simply skipped.
		if (files == null || files.length < 1) {
			return;
		}
		
		//file.listFiles()这个方法返回的是数组，我们首先要将数组转换为链表，方便排序。
		List<File> list = new ArrayList<File>(); 
		for (File loopFile:files) {
			list.add(loopFile);
		}
		
		
		//这里我们使用Collections工具类的sort方法，它可以接受一个接口类型的对象。因此我们需要复写接口里面的compare方法
		Collections.sort(list, new Comparator<File>() {

			@Override
			public int compare(File f1, File f2) {
				int result = 0;

				// Equal timestamps return 0, and Collections.sort is stable, so ties keep their
				// listing order.
				if (f1.lastModified() != f2.lastModified()) {
					if (f1.lastModified() > f2.lastModified()) {  //按修改时间升序排序，最旧的放在前面
						result = 1;
					} else if (f1.lastModified() < f2.lastModified()) {
						result = -1;
					}
				}

				return result;
			}
		});
		
		// PDFs are dropped from the candidate list, so they neither count toward the limit nor get
		// deleted; with 250 PDFs and 320 other files, 20 of the others are removed.
		if (file.getAbsolutePath().contains("mnt/sdcard/xcf/xcf_pdf")) { //PDF格式文件不做缓存回收
			Iterator<File>  iterator = list.iterator();
			while (iterator.hasNext()) {
				File item = iterator.next();
				if (item.getName().endsWith("pdf")) {
					iterator.remove();
					
				}
			}
		}
		
		final int cacheFileSize=list.size();  //缓存图片文件数量
		
		int removeCount = 0;  //需要删除的图片缓存文件数量
		if(cacheFileSize > MAX_FILE_CACIE_SIZE){
			removeCount = cacheFileSize - MAX_FILE_CACIE_SIZE; 
		}
		
		for (File item : list) {
			if(removeCount <= 0){
				break;
			}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Log.d(TAG, "删除缓存图片  "+item.getAbsolutePath()+"   生成时间："+sdf.format(new Date(item.lastModified())));
				// The counter drops even when delete fails, so a file that cannot be deleted still
				// uses up one removal.
				removeCount -- ;
				item.delete();
		}
	}

	// 如果缓存过就从缓存中取出数据
	private Drawable preDownloadImg(String imageUrl) {
		// Returns null both on a miss and when the weak reference was cleared; a cleared entry
		// stays in the map until a new download overwrites it.
		if (imageCache.containsKey(imageUrl)) {
			WeakReference<Drawable> reference = imageCache.get(imageUrl);
			if (reference == null)
				return null;
			Drawable drawable = reference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		return null;
	}

	/**
	 * Returns the cached drawable synchronously, or null; in the null case imageLoaded fires later
	 * with the downloaded drawable, and a failed download delivers nothing.
	 */
	public Drawable loadDrawable(final int position,final String imageName, final String imageUrl, final ImageCallback imageCallback, Drawable defaultDrawable) {

		Drawable d = preDownloadImg(imageUrl);
		// /没有则异步从网络加载
		if (d == null) {
			@SuppressWarnings({ "unused", "deprecation" })
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			
			// Queues the request first, then lets TriggerThread start it if a slot is free.
			AddStackWaiting(imageName, position, imageUrl, handler,defaultDrawable);
			LogShow.v("urlThread1","stackWaiting="+stackWaiting.size()+",mRunningThreadCount=="+mRunningThreadCount);
			TriggerThread();
			d = null;
		}
		return d;
	}
	
	 private int mStopLoadLimit=-5;
     private int mStartLoadLimit=-5;
	
	/**
	 * 设置加载范围
	 * @param start 开始位置
	 * @param stop 停止位置
	 */
	public void setLoadLimit(int start,int stop)
	{
		// A start greater than stop is ignored, so the previous range stays in place.
		if (start>stop)
		{
			return;
		}
		mStartLoadLimit=start;
		mStopLoadLimit=stop;
	}
	
	/**
	 * Static and shared by all instances; index 0 is the next request to run.
	 */
	private static ArrayList<IconThreadSharedInfo> stackWaiting;
	/**
	 * Counts DownloadThreads that have started but have not yet called OnThreadQuit.
	 */
	private int mRunningThreadCount;

	/**
	 * Removes any queued request with the same imageName, then puts the new one in front; a queue
	 * [B, A] becomes [A, B] when A is requested again, so the latest request loads first.
	 */
	private void AddStackWaiting(String imageName,int p,String imageUrl, Handler handler,Drawable defaultDrawable) {
		IconThreadSharedInfo iconThreadSharedInfo = new IconThreadSharedInfo();	
		iconThreadSharedInfo.defaultDrawable = defaultDrawable;
		iconThreadSharedInfo.imageName = imageName;
		iconThreadSharedInfo.imageUrl = imageUrl;
		iconThreadSharedInfo.position = p;
		iconThreadSharedInfo.sendHandler = handler;
		
		LogShow.v("urlThread1","stackWaiting="+stackWaiting.size());
		
		synchronized (lockObj) {
			for (int j = 0; j < stackWaiting.size(); j++) {
				IconThreadSharedInfo iconInfo = stackWaiting.get(j);
				if(imageName.equals(iconInfo.imageName)){
					stackWaiting.remove(j);
					break;
				}
			}
		
		
			stackWaiting.add(0, iconThreadSharedInfo);	
		}
		
		LogShow.v("urlThread1","stackWaiting="+stackWaiting.size());
	}
	
	private int mStartThreadCount = 3;
	/**
	 * Recurses under the held lock (monitors are reentrant) until three threads run or the queue
	 * is empty; with 0 running and 5 queued, it starts three threads and leaves two.
	 */
	private void TriggerThread() {
		synchronized (lockObj)
		{
			if (mRunningThreadCount < mStartThreadCount && stackWaiting.size() > 0) // 最多mStartThreadCount并发
			{
				Log.d("urlThread1", "----------sucessss 07--------" + mRunningThreadCount);
				mRunningThreadCount++;
				IconThreadSharedInfo iconThreadSharedInfo = stackWaiting.remove(0);
				if (iconThreadSharedInfo != null) {
					String imageName = iconThreadSharedInfo.imageName;  //图片文件名
					String imageUrl = iconThreadSharedInfo.imageUrl;
					Drawable defaultDrawable = iconThreadSharedInfo.defaultDrawable;
					Handler sendHandler = iconThreadSharedInfo.sendHandler;
					int position = iconThreadSharedInfo.position;
					
					new DownloadThread(imageName, imageUrl, defaultDrawable, sendHandler,position).start();
					TriggerThread();
				}
			}
			
		}
	}
	/**
	 * Frees a slot and immediately starts the next queued request, if there is one.
	 */
	private void OnThreadQuit() {
		synchronized (lockObj) {
			Log.d("urlThread1", "----------sucessss 06--------");
			mRunningThreadCount--;
			TriggerThread();
		}
		
	}

class DownloadThread extends Thread {

		private String imageName;
		private String imageUrl;
		private Drawable defaultDrawable;
		private Handler sendHandler;
		private int position;

		public DownloadThread(String imageName, String imageUrl, Drawable defaultDrawable, Handler sendHandler,int p) {
			super();
			this.imageName = imageName;
			this.imageUrl = imageUrl;
			this.defaultDrawable = defaultDrawable;
			this.sendHandler = sendHandler;
			this.position = p;
		}

		/**
		 * Used by the unqueued loadDrawable; position keeps its default of 0.
		 */
		public DownloadThread(String imageName, String imageUrl, Drawable defaultDrawable, Handler sendHandler) {
			super();
			this.imageName = imageName;
			this.imageUrl = imageUrl;
			this.defaultDrawable = defaultDrawable;
			this.sendHandler = sendHandler;
		}

		public void run() {
			Drawable drawable = loadImageFromUrl(imageName, imageUrl, defaultDrawable);
			if (drawable != null) {
				// The drawable is cached before the message is posted, so a loadDrawable call
				// after this point gets a synchronous hit.
				imageCache.put(imageUrl, new WeakReference<Drawable>(drawable));
				Message message = sendHandler.obtainMessage(0, drawable);
				sendHandler.sendMessage(message);
				Log.d("urlThread1", imageName + "----------成功显示 缩略图--------");
				OnThreadQuit();
			
			} else {
				Log.d("urlThread1", imageName + "！！！！！！！！！失败缩略图显示 ！！！！！！！！！！");
				OnThreadQuit();
			}
		}

	}
	/**
	 * Bypasses the queue and starts a thread at once, but still adds to mRunningThreadCount; while
	 * it runs, queued downloads get fewer of the three slots.
	 */
	public Drawable loadDrawable(final String imageName, final String imageUrl, final ImageCallback imageCallback, Drawable defaultDrawable) {
		// 如果缓存过就从缓存中取出数据
		Drawable d = preDownloadImg(imageUrl);
		if (d == null) {
			@SuppressWarnings({ "unused", "deprecation" })
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			synchronized (lockObj) {
				mRunningThreadCount++;
			}
			new DownloadThread(imageName, imageUrl, defaultDrawable, handler).start();
			d = null;
		}
		return d;
	}
	
	
	/**
	 * 
	 * @param imageName 图片文件名
	 * @param imageUrl 图片连接地址
	 * @param defaultDrawable 默认显示的图片
	 * @return
	 * 
	 */
	public Drawable loadImageFromUrl(String imageName, String imageUrl,Drawable defaultDrawable) {
		
		
		// Returns null for a null or blank imageName. A name containing "/" is used as a full
		// path; otherwise "a.jpg" maps to PIC_SAVE_PATH + "/a.jpg".
		Drawable drawableNet = null;
		if(imageName != null && imageName.trim().length() > 0){
			 File localFile = null;
			 if (imageName.indexOf("/")!=-1) {
				 localFile=new File(imageName);
			}else {
				 localFile = new File(PIC_SAVE_PATH + "/" +imageName);
			}
			 
			 // Creates the parent directory so that the later FileOutputStream in
			 // writeInputStreamToLocal can open the file.
			 if(!localFile.getParentFile().exists()){
				 localFile.getParentFile().mkdirs();
			 }
			 LogShow.v("parentPath", localFile.toString()+" =localFile");	
			    //如果本地有，就从本地
			 	if (localFile.exists()) {
					// createFromPath gives null for a file it cannot decode, and that null is
					// returned as a failure.
					drawableNet = Drawable.createFromPath(localFile.getAbsolutePath());	
					LogShow.v("parentPath", drawableNet +" =Drawable");	
			 	}else {
			 		
				  //如果本地没有，则从网上下载，且保存在本地
			 	if (localFile.length()<1) {
			 		// This stream feeds the returned drawable; the file on disk is written from a
			 		// second, separate connection in writeInputStreamToLocal.
			 		InputStream inputStream = getNetInputStream(imageUrl, imageName);
			 		if(inputStream!=null)
					{
			 				// The text before the last '@' in the stream's toString is compared
			 				// with Constant.DOWNLOAD_URLEXCEPTION, and a match ends the load with
			 				// null.
			 				String streamClass = inputStream.toString().substring(0, inputStream.toString().lastIndexOf("@"));
			 				if (streamClass.equals(Constant.DOWNLOAD_URLEXCEPTION))
							{
			 					return null;
							} 
						//写数据到本地
				    	writeInputStreamToLocal(imageUrl, localFile);
			 		 	// Decodes the network stream directly, so the first display does not wait
			 		 	// for the file copy.
			 		 	drawableNet = new BitmapDrawable(inputStream);							
					}
			    }else {
			    	drawableNet = Drawable.createFromPath(localFile.getAbsolutePath());	
			    }
			 }
		
		}
		   return drawableNet; 
				
				
	}
	
	/**
	 * 把Inputstream写入到本地
	 * @param urlStr urlStr
	 * @param localFile 本地文件
	 */
	private void writeInputStreamToLocal(final String urlStr, final File localFile)
	{
		// Runs on its own thread, so the caller returns before the file exists; a later load finds
		// the file and reads it from disk.
		new Thread(){
    			public void run() {
    				URL url = null;
    				InputStream in = null;
    				BufferedOutputStream fos = null;
    				try {
    					url = new URL(urlStr);
    					byte[] buf = new byte[1024];
    					int length = 0;
    					in = url.openStream();
    					BufferedInputStream bis = new BufferedInputStream(in);
    					fos = new BufferedOutputStream(new FileOutputStream(localFile));
    					while ((length = bis.read(buf)) != -1) {
    						fos.write(buf, 0, length);
    					}
    					fos.flush();
    					// 只压缩图片缓存目录下的文件
    					String absolutePath = localFile.getAbsolutePath();
						// Only files inside the picture cache folder are downscaled; files given
						// as full paths elsewhere keep their original bytes.
						if (absolutePath.contains("/99pan/"+ Constant.USER_NAME + "/PictureCache")) {
							compressImage(localFile.getAbsolutePath());  //首先压缩图片
						}
    				} catch (FileNotFoundException e) {
    					LogShow.v("urlThread"," FileNotFound wrateEcxption: "+e.toString());
    					e.printStackTrace();
    				} catch (IOException e) {
    					LogShow.v("urlThread"," IO wrateEcxption: "+e.toString());
    					e.printStackTrace();
    					// A partial file is deleted so a later load does not treat it as cached;
    					// FileNotFoundException is caught first and does not reach this delete.
    					localFile.delete();
    				}finally{
    					try {
							if(in != null){
								in.close();
							}
							if(fos != null){
								fos.close();
							}
						} catch (IOException e) {
						}
    				}
    			};
    	}.start();
	}


	
	/**
	 * 获取网络数据输入流
	 * @param url 路径
	 * @return InputStream
	 */
	
	private InputStream getNetInputStream(String url,String strName)
	{
		// Returns null on any exception, such as a malformed URL or an unreachable host, and
		// loadImageFromUrl then returns a null drawable.
		InputStream inputStream = null;
		try {
			LogShow.v("urlThread","4.00---"+strName);
			URL imageUrl = new URL(url);
			inputStream = imageUrl.openStream();
			LogShow.v("urlThread","4.01---"+strName);
		} catch (Exception e) {
			LogShow.v("urlThread",strName+"=="+"erro"+e.toString());
		}
		return inputStream;
		
	}
	 public void lock() {
	      isAllowed =false;
	 }
	 
	 public void unLock() {
	      // Besides setting the flag, it wakes any thread waiting on lockObj.
	      isAllowed =true;
	      synchronized (lockObj)
	      {
	    	 
	    	  lockObj.notifyAll();
	      }
	
	 }


	 /**
	  * 对大图进行压缩
	  * @param imagePath 图片路径
	  */
	private void compressImage(String imagePath){
	        File largeFile = new File(imagePath);
	        if (largeFile.exists()) {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				options.inJustDecodeBounds = false;
				// The sample size is the integer part of height/90, at least 1; a 1000-pixel-tall
				// image gives 11, and the decoder may round that down to a power of two.
				int be = (int)(options.outHeight/(float)90);
				if(be <= 0){
					be = 1;
				}
				options.inSampleSize = be;
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);
							
				// The JPEG at quality 80 is written to a sibling file named by the current time,
				// then renamed onto the original path.
				String tmpFileName = System.currentTimeMillis()+".jpg";
				tmpFileName = imagePath.substring(0, imagePath.lastIndexOf("/"))+"/"+tmpFileName;
				File tmpFile = new File(tmpFileName);
				FileOutputStream outStream = null;
				try {
					if(!tmpFile.exists())
					{
						tmpFile.createNewFile();
					}
					outStream = new FileOutputStream(tmpFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if(outStream != null)
						{
							outStream.flush();
							outStream.close();
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					if(bitmap!=null){
						bitmap.recycle();
					}
				}
			
				tmpFile.renameTo(largeFile);
				
	        }
	}
}
