/*
 * Loads file-list thumbnails in the background, keeping decoded drawables in a weak in-memory map
 * and image files in a per-user folder on the SD card. A loadDrawable request that misses the
 * memory cache becomes an IconRunningThreadInfo at the front of the static waiting list, and
 * TriggerThread starts a DownloadThread only while the running count is below one. When a thread
 * finishes, its OnThreadQuit call lowers the count and starts the next request. A DownloadThread
 * takes a thumbnail URL from FileUtil's map or asks Netstorage for it, decodes the image through
 * loadImageFromUrl, stores it in imageCache and posts it to the caller's Handler, whose callback
 * receives it. Meanwhile the file is saved to disk and, inside the picture cache, shrunk in place.
 * The waiting list and its lock are shared by every instance, while the running count belongs to
 * one instance.
 */
package com.melvilor.disk99.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.entity.IconRunningThreadInfo;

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

/**
 * 网盘列表 文件图标异步下载类
 * 
 */
public class MydiskIconAsyncImageLoader {

	/**
	 * Number of files deleteFileByTime keeps per cache folder; the oldest files beyond this count
	 * are deleted.
	 */
	private static final int MAX_FILE_CACIE_SIZE = 300;// 定义文件缓存个数
	public static final String TAG = "AsyncImageLoader";
	private boolean isAllowed = true;

	/**
	 * Built once when the class initializes, so it uses the value of Constant.USER_NAME at that
	 * moment.
	 */
	public static final String PIC_SAVE_PATH = "/mnt/sdcard/99pan/"
			+ Constant.USER_NAME + "/PictureCache";
	private int mStartLoadLimit = -5;
	private int mStopLoadLimit = -5;
	/**
	 * Decoded drawables keyed by path or name; the weak values let the garbage collector clear
	 * them, so a key can still be present after its drawable is gone.
	 */
	private Map<String, WeakReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, WeakReference<Drawable>>());
	private static MydiskIconAsyncImageLoader loader = null;
	/**
	 * Counts started DownloadThreads that have not finished; it is changed under lockObj, and
	 * TriggerThread starts queued work only while it is below one.
	 */
	private int mRunningThreadCount;
	/**
	 * Pending requests, newest first, guarded by lockObj.
	 */
	private static ArrayList<IconRunningThreadInfo> stackWaiting;// 等待线程队列
	private static Object lockObj = new Object();
	/**
	 * Once set it is never reset here, so the disk pruning runs only on the first
	 * getLoaderInstance call of the process.
	 */
	private static boolean sHasBeginRecycle = false;

	private MydiskIconAsyncImageLoader() {
		super();
	}

	/**
	 * Each call returns a new loader with a zero running count and replaces the static waiting
	 * list, so requests still queued from earlier calls are dropped. The first call also starts
	 * one background thread that prunes the picture cache and the PDF cache folder.
	 */
	public static MydiskIconAsyncImageLoader getLoaderInstance() {
		if (!sHasBeginRecycle) {
			sHasBeginRecycle = true;
			new Thread() {
				public void run() {
					deleteFileByTime(new File(PIC_SAVE_PATH));
					deleteFileByTime(new File("/mnt/sdcard/xcf/xcf_pdf/"));
				};
			}.start();
		}

		loader = new MydiskIconAsyncImageLoader();
		stackWaiting = new ArrayList<IconRunningThreadInfo>();
		return loader;
	}

	/**
	 * 删除图片缓存回收资源
	 * 
	 * @param dir
	 */
	private static void deleteFileByTime(File dir) {
		// Keeps a folder's newest files: entries are sorted oldest first by modification time, and
		// the oldest beyond MAX_FILE_CACIE_SIZE are deleted. A missing or unreadable folder makes
		// listFiles return null, and the method then returns early.
		File[] files = dir.listFiles();
		int delNum = 0;
		if (files == null || files.length < 1) {
			return;
		}

		List<File> fileList = new ArrayList<File>();
		for (File file : files) {
			fileList.add(file);
		}
		// Ascending lastModified, so the deleting loop below meets the oldest files first.
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				if (f1.lastModified() == f2.lastModified()) {
					return 0;
				} else if (f1.lastModified() > f2.lastModified()) {
					return 1;
				} else {
					return -1;
				}
			}
		});

		// 如果是PDF缓存文件
		if (dir.getAbsolutePath().contains("mnt/sdcard/xcf/xcf_pdf")) {
			// 通过Iterator去除
			Iterator<File> it = fileList.iterator();
			// In the PDF folder, names ending in pdf are taken out of the list, so they are
			// neither deleted nor counted toward the limit.
			while (it.hasNext()) {
				File fileName = it.next();
				if (fileName.getName().endsWith("pdf")) {
					it.remove();
				}
			}
		}

		// 条数因子
		int size = fileList.size();
		// Example: 320 entries give delNum 20, so the 20 oldest are deleted; 300 or fewer delete
		// nothing.
		if (size > MAX_FILE_CACIE_SIZE) {
			delNum = size - MAX_FILE_CACIE_SIZE;
		}

		Iterator<File> it = fileList.iterator();
		while (it.hasNext() && delNum > 0) {
			File fileName = it.next();
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Log.d(TAG,
					"删除缓存图片  " + fileName.getAbsolutePath() + "   生成时间："
							+ sDateFormat.format(new Date(fileName
									.lastModified())));
			delNum--;
			fileName.delete();
		}
	}

	/**
	 * Returns the cached drawable only while its weak reference is live; a missing key, a null
	 * entry or a cleared reference all give null, which callers treat as a miss.
	 */
	private Drawable preDownloadImg(String imageUrl) {
		if (imageCache.containsKey(imageUrl)) {
			WeakReference<Drawable> reference = imageCache.get(imageUrl);
			if (reference == null) {
				return null;
			}
			Drawable drawable = reference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		return null;
	}

	/**
	 * The key is the file's jniPath under PIC_SAVE_PATH, and the same string later serves as the
	 * disk path and the imageCache key. On a hit the drawable is returned at once; on a miss the
	 * method returns null and the image arrives later through imageCallback.
	 */
	public Drawable loadDrawable(final int position,final FileInfo fileInfo,
			final ImageCallback imageCallback, Drawable defualeDwd) {
		final String savePath = PIC_SAVE_PATH + "/" +fileInfo.jniPath;
		Drawable drawble = preDownloadImg(savePath);
		if (drawble == null) {
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// Looper thread such as the UI thread, and imageLoaded is then called on that thread.
			Handler sendHandler = new Handler() {
				public void handleMessage(Message msg) {
					Drawable drawble = (Drawable) msg.obj;
					imageCallback.imageLoaded(drawble, fileInfo);
				}
			};

			// The request is queued first and a start is tried afterwards; if a thread is already
			// running, the request waits until OnThreadQuit pulls it.
			AddStackWaiting(savePath, position, fileInfo, sendHandler,
					defualeDwd);
			LogShow.v("urlThread1", "stackWaiting=" + stackWaiting.size()
					+ ",mRunningThreadCount==" + mRunningThreadCount);
			TriggerThread();
			return null;
		} else {
			return drawble;
		}
	}

	/*
	 * 添加等待的线程
	 */
	private void AddStackWaiting(String savePath, int position,
			FileInfo fileInfo, Handler sendHandler, Drawable defualeDwd) {
		// Any request with the same savePath is removed before the new one is inserted at index 0,
		// so the list is served newest first without duplicates. Example: with [A, B] queued,
		// asking for B again gives [B, A].
		IconRunningThreadInfo info = new IconRunningThreadInfo();
		info.position = position;
		info.fileInfo = fileInfo;
		info.savePath = savePath;
		info.sendHandler = sendHandler;
		info.defaultDrawable = defualeDwd;
		LogShow.v("urlThread1", "stackWaiting=" + stackWaiting.size());
		synchronized (lockObj) {
			for (int i = 0; i < stackWaiting.size(); i++) {
				IconRunningThreadInfo itemInfo = stackWaiting.get(i);
				if (savePath.equals(itemInfo.savePath)) {
					stackWaiting.remove(i);
					break;
				}
			}
			stackWaiting.add(0, info);
		}
		LogShow.v("urlThread1", "stackWaiting=" + stackWaiting.size());
	}

	/*
	 * 启动刷新和下载图片的线程
	 */
	private void TriggerThread() {
		// Takes the newest request and starts its thread when the count is below one. The
		// recursive call re-enters the same lock, since Java locks are reentrant, and starts
		// another thread only if the count is still below one.
		synchronized (lockObj) {
			if (mRunningThreadCount < 1 && stackWaiting.size() > 0) {
				Log.d("urlThread1", "----------sucessss 07--------"
						+ mRunningThreadCount);
				mRunningThreadCount++;
				IconRunningThreadInfo info = stackWaiting.remove(0);
				String savePath = info.savePath;
				FileInfo fileInfo = info.fileInfo;
				Drawable defualeDwd = info.defaultDrawable;
				Handler sendHandler = info.sendHandler;
				int position = info.position;
				new DownloadThread(savePath, fileInfo, defualeDwd, sendHandler,
						position).start();
				TriggerThread();
			}
		}
	}

	/*
	 * 刷新和下载图片的线程结束
	 */
	private void OnThreadQuit() {
		// Runs at the end of each DownloadThread run; the count is lowered before TriggerThread so
		// that the next queued request can start.
		synchronized (lockObj) {
			Log.d("urlThread1", "----------sucessss 06--------");
			mRunningThreadCount--;
			TriggerThread();
		}
	}

	/**
	 * Checks imageCache by imageUrl, and on a miss starts a download of imageUrl saved under
	 * imageName and returns null.
	 */
	public Drawable loadDrawable(final String imageName,
			final String imageUrl, final ImageCallback imageCallback,
			Drawable defualeDwd) {
		Drawable drawble = preDownloadImg(imageUrl);
		if (drawble == null) {
			Handler sendHandler = new Handler() {
				public void handleMessage(Message msg) {
				}
			};

			// This thread starts directly and bypasses the waiting list, but counts as running. Its
			// Handler ignores the result.
			synchronized (lockObj) {
				mRunningThreadCount++;
			}
			DownloadThread dt = new DownloadThread(imageName, imageUrl,
					defualeDwd, sendHandler);
			dt.start();
			return null;
		} else {
			return drawble;
		}
	}

	/**
	 * @param imageName
	 * @param imageUrl
	 * @param defaultDrawable
	 * @return
	 */
	public Drawable loadImageFromUrl(String imageName, final String imageUrl,
			Drawable defaultDrawable) {
		// Turns a name or path into a drawable. An existing local file is decoded from disk;
		// otherwise the URL is opened and decoded from the network stream while
		// writeInputStreamToLocal saves a copy through a second connection. A blank name, a failed
		// connection or a rejected stream gives null.
		Drawable reDrawable = null;
		if (imageName == null || imageName.trim().length() <= 0) {
			return reDrawable;
		}
		final File localFile;
		// A name containing a slash is used as a full path, which is how queued requests pass
		// savePath; a bare name goes under PIC_SAVE_PATH.
		if (imageName.indexOf("/") != -1) {
			localFile = new File(imageName);
		} else {
			localFile = new File(PIC_SAVE_PATH + "/" + imageName);
		}
		if (!localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs();
		}
		if (localFile.exists()) {
			reDrawable = Drawable.createFromPath(localFile
					.getAbsolutePath());
		} else {
			if (localFile.length() < 1) {
				InputStream inputStream = getNetInputStream(imageUrl,
						imageName);
				// For a stream without its own toString, String.valueOf gives its class name, then
				// '@' and a hash; the text before the last '@' is compared with
				// Constant.DOWNLOAD_URLEXCEPTION.
				if (inputStream != null) {
					LogShow.v("localFile", "localFile-inputStream = "
							+ localFile + "：："+ String.valueOf(inputStream).substring(0, String.valueOf(inputStream).lastIndexOf("@")));
					// 未知长度的流视为无效图片
					if (String
							.valueOf(inputStream)
							.substring(
									0,
									String.valueOf(inputStream)
											.lastIndexOf("@"))
							.equals(Constant.DOWNLOAD_URLEXCEPTION)) {
						return reDrawable;
					}
					// The copy is written on another thread from a new connection, so the file may
					// not exist yet when the drawable below is returned, and compression later
					// changes only the disk copy, not this decoded drawable.
					writeInputStreamToLocal(imageUrl, localFile);
					Log.d("urlThread", imageName
							+ "----------BitmapDrawable(inputStream) start--------");

					reDrawable = new BitmapDrawable(inputStream);
					Log.d("urlThread", imageName
							+ "----------BitmapDrawable(inputStream) end--------");
				}
			} else {
				reDrawable = Drawable
						.createFromPath(localFile.getAbsolutePath());
			}

		}

		return reDrawable;
	}

	/**
	 * Downloads imgUrl again on a new thread and streams it into localFile in 1024-byte chunks. An
	 * empty result is deleted, and files under this user's PictureCache are then compressed in
	 * place.
	 */
	private void writeInputStreamToLocal(final String imgUrl,
			final File localFile) {

		new Thread() {
			public void run() {
				InputStream urlfileis = null;

				BufferedInputStream fis = null;
				BufferedOutputStream fos = null;
				try {
					
					URL url = new URL(imgUrl);
					urlfileis = url.openStream();
					fis = new BufferedInputStream(urlfileis);
					fos = new BufferedOutputStream(
							new FileOutputStream(localFile));
					byte[] image = new byte[1024];
					while (true) {
						int ch = fis.read(image);
						if (ch == -1)
							break;
						fos.write(image, 0, ch);
					}
					
					fos.flush();
					String path = localFile.getAbsolutePath();
					LogShow.v("localFile", "localFile = " +  localFile + ":"
							+ localFile.length());
					// Deleting an empty file means the next load downloads again instead of
					// finding it as an existing file; the return still runs the finally block that
					// closes the streams.
					if(localFile.length() == 0){
						LogShow.v("localFile", "deleteFile = " + localFile.delete());
						return;
					}
					

					if (path.contains("/99pan/" + Constant.USER_NAME
							+ "/PictureCache")){
					     compressImage(localFile.getAbsolutePath());
					}
					
				} catch (FileNotFoundException e) {
					LogShow.v("urlThread",
							" FileNotFound wrateEcxption: " + e.toString());
					e.printStackTrace();
				}catch (IOException e) {
					LogShow.v("urlThread", " IO wrateEcxption: " + e.toString());
					e.printStackTrace();
					localFile.delete();
				} finally {
					try {
						if (urlfileis != null) {
							urlfileis.close();
						}
						if (fos != null) {
							fos.close();
						}					
					} catch (IOException e) {
					}
				}
			};
		}.start();

	}

	/**
	 * Returns an open stream for imageUrl, or null if the URL is malformed or the connection
	 * fails; the caller owns the returned stream.
	 */
	private InputStream getNetInputStream(String imageUrl, String strName) {
		InputStream is = null;
		try {
			LogShow.v("urlThread", "4.00---" + strName);
			URL url = new URL(imageUrl);
			is = url.openStream();
			LogShow.v("urlThread", "4.01---" + strName);
		} catch (Exception e) {
			LogShow.v("urlThread", strName + "==erro" + e.toString());
		}
		return is;
	}

	public void lock() {
		isAllowed = false;
	}

	public void unLock() {
		isAllowed = true;
		synchronized (lockObj) {
			lockObj.notifyAll();
		}
	}

	/**
	 * 设置开始加载和停止加载的位置
	 * 
	 * @param start
	 * @param stop
	 */
	public void setLoadLimit(int start, int stop) {
		// A range whose start is after its stop is ignored, and the previous limits stay.
		if (start > stop) {
			return;
		}
		mStartLoadLimit = start;
		mStopLoadLimit = stop;
	}

	/**
	 * One download job. The five-argument constructor serves queued list requests and keeps
	 * fileInfo; the four-argument one carries an explicit URL and leaves fileInfo null.
	 */
	class DownloadThread extends Thread {
		private String imageName = "";
		private String imageUrl = null;
		private Drawable defaultDrawable = null;
		private Handler sendHandler = null;
		private int position;
		private FileInfo fileInfo;

		public DownloadThread(final String imageName,final FileInfo fileInfo,
				Drawable defualeDwd, Handler sendHandler, final int position) {
			this.imageName = imageName;
			this.defaultDrawable = defualeDwd;
			this.sendHandler = sendHandler;
			this.position = position;
			this.fileInfo = fileInfo;
		}

		public DownloadThread(final String imageName, String imageUrl,
				Drawable defualeDwd, Handler sendHandler) {
			this.imageName = imageName;
			this.imageUrl = imageUrl;
			this.defaultDrawable = defualeDwd;
			this.sendHandler = sendHandler;
		}

		/**
		 * Resolves the URL, decodes the image, then caches and posts it, calling OnThreadQuit on
		 * each normal exit so the running count goes back down.
		 */
		@Override
		public void run() {
			// Skips the download when a drawable for this jniPath is already held. A thread made
			// with a URL has no fileInfo and loads that URL.
			if(fileInfo != null && FileUtil.GetInstance().mapPictureDrawble.get(fileInfo.jniPath) != null){
				Log.d("urlThread1", imageName + "-----erro prepare---"
						 + fileInfo.jniPath);
				OnThreadQuit();
				return;
			}
			Log.d("urlThread1", imageName
					+ "----------开始取URL--------");
			// With fileInfo, the URL comes from FileUtil's mapPictureURL by jniPath; null there
			// means it has not been fetched yet.
			imageUrl = fileInfo == null ? imageUrl : FileUtil.GetInstance().mapPictureURL.get(fileInfo.jniPath);
			if (imageUrl == null) {
				StringBuffer url = new StringBuffer();
				long tempTime = System.currentTimeMillis();
				LogShow.v("urlThread0", (imageName + "-->URLtime begin= " + tempTime + " ms"));
				// Netstorage fills the StringBuffer with the thumbnail URL. Only a non-empty
				// result is stored in mapPictureURL, so an empty one is requested again next time.
				Netstorage.GetInstance().GetThumbnailUrl(0, 0,
						JniResult.GetNetIp(), fileInfo.userID, fileInfo.fileID,
						200, 200, url);
				LogShow.v("urlThread0", (imageName + "-->URLtime end= " + (System.currentTimeMillis()-tempTime) + " ms"));

				if (!url.toString().equals("")) {
					Log.d("urlThread1", imageName + "空串url");
					FileUtil.GetInstance().mapPictureURL.put(fileInfo.jniPath, url.toString());
				}
				imageUrl = url.toString();
			}
			Log.d("urlThread1", imageName
					+ "----------取URL结束 -------:" + imageUrl);

			Drawable drawable = loadImageFromUrl(imageName, imageUrl,
					defaultDrawable);
			Log.d("urlThread1", imageName
					+ "----------Drawble取回结束 --------");
			if (drawable != null) {
				Log.d("urlThread", imageName
						+ "----------即将显示缩略图--------");

				// Keyed by imageName, which for queued requests is the savePath that loadDrawable
				// looks up.
				imageCache.put(imageName, new WeakReference<Drawable>(drawable));
				// The message has what 0 and the drawable as obj; handleMessage casts obj back and
				// passes it to the callback on the Handler's thread.
				Message msg = sendHandler.obtainMessage(0, drawable);
				sendHandler.sendMessage(msg); // 刷新图片
				Log.d("urlThread1", imageName
						+ "----------成功显示 缩略图--------");
				OnThreadQuit();
			} else {
				Log.d("urlThread1",
						imageName
								+ "！！！！！！！！！失败缩略图显示 ！！！！！！！！！！");
				OnThreadQuit();
			}

			Log.d("urlThread1", imageName
					+ "----------sucessss over--------");
		}
	}

	/**
	 * Receives the loaded drawable together with the FileInfo passed to loadDrawable.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, FileInfo fileInfo);
	}

	/*
	 * 压缩图片
	 * 
	 * @param imagePath 文件路径
	 */
	private void compressImage(String imagePath) {
		// Shrinks a cached image in place. It first reads only the image size, picks a sample size
		// from the height and decodes the reduced bitmap. It then writes the bitmap as JPEG at
		// quality 80 to a temp file in the same folder, named by the current time, and renames
		// that file over the original.
		File file = new File(imagePath);
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inJustDecodeBounds = false;
			int h = options.outHeight;

			// 根据图片的高度来压缩图片
			int ratio = (int) (h / 90f);
			// Example: a height of 400 gives 400/90 = 4.44, truncated to 4, for about 100 px tall;
			// heights under 90 give 0, which falls back to 1, full size.
			if (ratio <= 0)
				ratio = 1;
			options.inSampleSize = ratio;
			Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

			// 对压缩的图片进行质量压缩
			String tmpFileName = System.currentTimeMillis() + ".jpg";
			tmpFileName = imagePath.substring(0, imagePath.lastIndexOf("/"))
					+ "/" + tmpFileName;
			File tmpFile = new File(tmpFileName);
			FileOutputStream out = null;
			try {
				if (!tmpFile.exists()) {
					tmpFile.createNewFile();
				}
				out = new FileOutputStream(tmpFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bmp != null) {
					// The bitmap is local to this method, so its pixels are freed right after
					// writing.
					bmp.recycle();
				}
			}

			// Renaming the temp file onto the original path replaces the cached image with the
			// compressed one.
			tmpFile.renameTo(file);
		}
	}

}
