/*
 * Shows one item from a list of "name@url" entries passed in the intent. It downloads the item on
 * a background thread into a per-key folder under external storage, and displays it when it is an
 * image. onCreate parses the list and finds the starting index; downLoad then either starts
 * fileDownLoad or posts an immediate completion. The worker thread reports through the Handler
 * with codes 1000 (done), 1001 (progress) and 1002 (failure), each carrying the target File. The
 * handler drops messages whose path differs from fileDir + name, so results for an item the user
 * has left are ignored. Swipes and the side buttons move pos, and the shared change flag with
 * currentPos lets a running download stop.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.freeware.BitMapUtil;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class LoadingPictrueActivity extends Activity implements
		OnGestureListener, OnTouchListener {
	protected static final String http = null;
	private LinearLayout leftLayout, rightLayout;
	private TextView titleText;
	private ImageView imageView, imageViewShow;
	/**
	 * Static, so it is shared by every instance. A running download stops only when this is true
	 * and currentPos no longer equals the position the download started for.
	 */
	private static boolean change = false;
	/**
	 * Index into shareDownloadURL of the item on screen; size holds the list length and bounds it.
	 */
	private int pos;
	private int size;
	/**
	 * Text after the last '|' of the entry's URL part, used as the name of the item's subfolder.
	 */
	private String urlKey;
	/**
	 * Bytes written so far by the current download; the worker thread adds to it and the handler
	 * reads it for progress.
	 */
	private int complete;
	private String filePath;
	private ImageView leftSlide;
	private ImageView rightSlide;
	/**
	 * Position the latest fileDownLoad started for; a worker compares it with its own captured
	 * position to decide whether to stop.
	 */
	private int currentPos;
	private GestureDetector gestureDetector;
	/**
	 * Set by a fling so the click that the same gesture delivers to an image view is ignored once.
	 */
	private boolean isOnFlying;
	/**
	 * Content length of the current HTTP response, used both as the progress bar maximum and as
	 * the percentage divisor.
	 */
	private int max;
	private String name;
	private ProgressBar progress;
	private TextView loadTotal, loadPos;
	private TextView loadPlan;
	/**
	 * Each entry is "name@url"; the URL part may end in "|key", which selects the storage
	 * subfolder.
	 */
	private ArrayList<String> shareDownloadURL = new ArrayList<String>();
	private FileUtil fileUtil = FileUtil.GetInstance();
	/**
	 * Filled by obtainUrl and ends with a slash, so fileDir + name is the item's full path.
	 */
	private String fileDir = "";
	private String uri = "";
	private final String name1 = "";
	private DialogManager dialogManger = DialogManager.GetInstance();
	private boolean isDownloadFail = false;

	/**
	 * Bounds passed to BitMapUtil.getBitmap when decoding; the height is half the display height.
	 */
	private int screenW;
	private int screenH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载本类布局文件
		setContentView(R.layout.loading_pictrue);
		// Order matters: getshareInfo must fill the list and name before initPos and initViews use
		// them, and the views must exist before downLoad can change them.
		initMember();

		// 获取传递过来参数的值
		getshareInfo();

		initPos();
		initViews();
		downLoad();

		imageViewClicked();

		// 初始化显示默认图片
		initImageDefalult();
	}

	private void initMember() {
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		screenH = getWindowManager().getDefaultDisplay().getHeight() / 2;
	}

	private void initPos() {

		LogShow.v("tag", name);
		// 判断该文件的位置
		if (shareDownloadURL.size() != 1) {
			for (int i = 0; i < shareDownloadURL.size(); i++) {
				String[] ss = shareDownloadURL.get(i).split("@");
				if (ss[0].equals(name)) {
					pos = i;
					break;
				}
			}
		} else {
			pos = 0;
		}
	}

	@Override
	protected void onResume() {
		// Stores this activity in a shared static field each time it returns to the foreground.
		Constant.context_loginMonitor = this;
		super.onResume();
	}

	private void initImageDefalult() {
		// 图片的存放位置
		File file = new File(fileDir + name);
		// The extension test is case-sensitive and accepts only all-lower or all-upper forms, so
		// "x.Jpg" takes the else branch. An image already on disk shows imageViewShow, whose
		// bitmap comes later from a 1000 message.
		if (name.endsWith(".png") || name.endsWith(".jpg")
				|| name.endsWith(".bmp") || name.endsWith(".gif")
				|| name.endsWith(".jpeg") || name.endsWith(".PNG")
				|| name.endsWith(".JPG") || name.endsWith(".BMP")
				|| name.endsWith(".GIF") || name.endsWith(".JPEG")) {

			if (!(file.exists())) {
				imageView.setVisibility(View.VISIBLE);
				imageViewShow.setVisibility(View.INVISIBLE);

				int resid = FileUtil.GetInstance().getIconResourceId(name);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						resid);

				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setVisibility(View.INVISIBLE);
				imageViewShow.setVisibility(View.VISIBLE);
			}
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageViewShow.setVisibility(View.INVISIBLE);

			int resid = FileUtil.GetInstance().getIconResourceId(name);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);

			imageView.setImageBitmap(bitmap);
		}

		initButtomImage();
	}

	// 获取intent传递过来的值
	public void getshareInfo() {
		// Only "friendShare" and "hotShare" load a list, from different extra keys; both read
		// "name" for the item to open first.
		String from = getIntent().getExtras().getString("from");
		if (from != null) {
			if ("friendShare".equals(from)) {
				shareDownloadURL = (ArrayList<String>) getIntent()
						.getSerializableExtra("userInfo_list");
				name = getIntent().getStringExtra("name");
				LogShow.v("LoadingshareName", "LoadingData getName:" + name);
				size = shareDownloadURL.size();
			} else if ("hotShare".equals(from)) {
				shareDownloadURL = (ArrayList<String>) getIntent()
						.getSerializableExtra("hotInfo");
				LogShow.v("tag", "friendinfoList=" + shareDownloadURL);
				name = getIntent().getStringExtra("name");
				size = shareDownloadURL.size();
			}
		}
	}

	// 初始化控件
	public void initViews() {

		leftLayout = (LinearLayout) findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) findViewById(R.id.ll_right);
		titleText = (TextView) findViewById(R.id.tv_file_name);
		loadPos = (TextView) findViewById(R.id.tv_loading_pos);
		loadTotal = (TextView) findViewById(R.id.tv_loading_total);
		leftSlide = (ImageView) findViewById(R.id.iv_left_slide);
		rightSlide = (ImageView) findViewById(R.id.iv_right_slide);

		imageView = (ImageView) findViewById(R.id.iv_load_picture);
		progress = (ProgressBar) findViewById(R.id.pb_picture_plan);
		loadPlan = (TextView) findViewById(R.id.tv_load_plan);

		// 注册监听手势
		gestureDetector = new GestureDetector(this);

		imageViewShow = (ImageView) findViewById(R.id.iv_load_pictureShow);
		// The position label is 1-based, while pos is 0-based.
		loadPos.setText(new StringBuilder(String.valueOf(pos + 1)).toString());
		loadTotal.setText(new StringBuilder(String.valueOf(size)).toString());

		// Only the side layouts get this listener; swipes anywhere reach the gesture detector
		// through dispatchTouchEvent.
		leftLayout.setOnTouchListener(this);
		rightLayout.setOnTouchListener(this);

	}

	// 图片控件的监听事件
	private void imageViewClicked() {
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imagePictureOpened();
			}
		});
		imageViewShow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imagePictureOpened();

			}
		});
	}

	/**
	 * 打开图片的方法
	 */
	private void imagePictureOpened() {
		// There are three outcomes: right after a fling the flag is cleared and nothing opens;
		// after a failed download a retry dialog appears; otherwise the file goes to
		// fileUtil.openFile.
		final File file = new File(fileDir + name);

		if (!isOnFlying) {
			LogShow.v("isOnFlaying", "0");
			if (isDownloadFail) {
				LogShow.v("isOnFlaying", "1");
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						LoadingPictrueActivity.this);

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {

								isDownloadFail = false;
								// Deletes the stale file only if it lies inside the download
								// folder, then restores the loading views and downloads again.
								if (isInDownloadDir(file)) {
									file.delete();
								}
								refreshReLoadDownView();
								fileDownLoad();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int which) {
								dialogManger.canDismiss(dialoginterface);
							}
						});

				AlertDialog alertDialogMiss = builder.create();
				alertDialogMiss.setTitle("是否重新下载该文件");
				alertDialogMiss.show();
				// Not cancelable, so only one of the two buttons closes the dialog.
				alertDialogMiss.setCancelable(false);
			} else {
				LogShow.v("isOnFlaying", "2");
				fileUtil.openFile(
						new File(file.getAbsolutePath()),
						LoadingPictrueActivity.this);
			}

		} else {
			isOnFlying = false;
		}

	}

	/**
	 * 下一张图片
	 */
	private void nextPicture() {

		// setPictureName runs obtainUrl for the new pos before downLoad, so fileDir and name
		// already describe the new item when its messages arrive. If that item is already on disk,
		// fileDownLoad is not called and currentPos keeps its old value.
		if (pos < size - 1) {
			pos = pos + 1;
			LogShow.v("tag", "next--picturePath == " + filePath);
			change = true;
			setPictureName();
			// Cleared so a tap on the new item opens it instead of offering a retry for the
			// previous one.
			isDownloadFail = false;
			LogShow.v("tag", "loadPlan =" + loadPlan);

			downLoad();
		} else {
			Toast.makeText(LoadingPictrueActivity.this, "已滑动至最后一张！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上一张图片
	 */
	private void lastPicture() {
		if (pos > 0) {
			pos = pos - 1;
			change = true;
			setPictureName();
			isDownloadFail = false;
			LogShow.v("tag", "loadPlan =" + loadPlan);
			downLoad();
		} else {
			Toast.makeText(LoadingPictrueActivity.this, "已滑动至第一张！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 文件下载
	 */
	public void fileDownLoad() {
		LogShow.v("tag", "1====");
		// Records the position being downloaded; downloadPos below keeps a fixed copy for the
		// worker, while currentPos can change later.
		currentPos = pos;
		String url1 = "";
		String name1 = "";
		String s = shareDownloadURL.get(pos);
		final String[] ss = s.split("@");
		if (ss.length == 0) {
			name1 = ss[0];
			Toast.makeText(LoadingPictrueActivity.this, "无下载链接地址", Toast.LENGTH_LONG)
					.show();
		} else if (ss.length == 2) {
			url1 = ss[1];
			name1 = ss[0];
		}
		final String url2 = url1;
		LogShow.v("LoadingPictrueURL", " url1= " + url2);
		final String name2 = name1;
		final int downloadPos = pos;
		// Only the title drops the text up to the last backslash; name2, used for the file path,
		// keeps the full name.
		int pos1 = name1.lastIndexOf("\\");
		if (pos1 != -1) {
			name1 = name1.substring(pos1 + 1);
		}

		LogShow.v("LoadingshareName", "titleText.setText:" + name1);
		titleText.setText(name1);
		// Resets the byte count and removes queued progress messages so the bar does not show
		// figures from an earlier download.
		complete = 0;
		hand.removeMessages(1001);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e("Exception", "change == run--start");
				File downloadFile = new File(fileDir + name2);
				// Checks the path before any network work; a path that resolves outside the
				// download folder is reported as a failure.
				if (!isInDownloadDir(downloadFile)) {
					Message failMsg = Message.obtain(hand, 1002, downloadFile);
					hand.sendMessage(failMsg);
					return;
				}
				try {
					Log.e("Exception", "change == " + change);
					URL url = new URL(url2);
					LogShow.v("tag", "url=  " + url);
					File f = new File(fileDir);
					// 如果该目录不存在，则创建，设置文件存放路径
					if (!f.exists()) {
						f.mkdirs();
					}
					// 判断文件是否存在，存在就不再下载
					if (downloadFile.exists()) {
						LogShow.v("LoadingPictrueURL",
								" sendMessage= " + downloadFile.length());
						if (downloadFile.length() == 0) {
							Message msg = Message.obtain(hand, 1002, downloadFile);
							hand.sendMessage(msg);
						} else {
							Message msg = Message.obtain(hand, 1000, downloadFile);
							hand.sendMessage(msg);
						}
					} else {
						// 如果文件不存在时,关联链接＋下载链接的值
						HttpURLConnection con = (HttpURLConnection) url
								.openConnection();
						// 当网速太慢或者连接网络超时的话，就会关闭
						con.setReadTimeout(10000);
						// A 5 s connect or 10 s read timeout throws, and the catch block reports
						// it as a failure.
						con.setConnectTimeout(5000);
						LogShow.v("LoadingPictrueURL", " name1= " + name2);

						// 当在指定时间内链接网络
						if (con.getResponseCode() == 200) {
							InputStream is = con.getInputStream();
							// This is -1 when the server sends no length; the percentage then
							// comes out negative and the handler's range check skips the label.
							max = con.getContentLength();
							progress.setMax(max);
							BufferedInputStream in = new BufferedInputStream(
									is);

							// BufferedOutputStream使用缓冲区进行输出
							BufferedOutputStream out = new BufferedOutputStream(
									new FileOutputStream(downloadFile));
							int length = -1;
							byte[] buf = new byte[4096];
							LogShow.v("LoadingPictrueURL", " while= " + name2);
							// Copies in chunks of up to 4096 bytes and posts a 1001 after each
							// one. The handler reads the shared complete field, not the message,
							// for the count.
							while ((length = in.read(buf)) != -1) {
								out.write(buf, 0, length);
								complete = complete + length;

								// 发送Message消息
								Message msg = Message.obtain(hand, 1001, downloadFile);
								hand.sendMessage(msg);

								// 已切换到其他图片时停止下载并删除未完成的文件
								if (change) {
									if (currentPos != downloadPos) {
										in.close();
										out.close();
										downloadFile.delete();
										return;
									}
								}
							}
							// 刷新
							out.flush();
							// 关闭
							out.close();
							in.close();

							// 发送消息
							Message msg = Message.obtain(hand, 1000, downloadFile);
							hand.sendMessage(msg);
						} else {
							Message msg = Message.obtain(hand, 1002, downloadFile);
							hand.sendMessage(msg);
							LogShow.v("LoadingPictrueURL",
									" con.getReadTimeout()= " + name2);
						}
					}
					// 捕获所有Exception异常
				} catch (Exception e) {
					// A download cut off partway leaves no truncated file behind.
					downloadFile.delete();
					Message msg = Message.obtain(hand, 1002, downloadFile);
					hand.sendMessage(msg);
					LogShow.v("LoadingPictrueURL", " Exception= " + e.toString());
					Log.e("tag", "fort == " + e.toString());
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so a name like "../x" that leaves
	 * 99download fails the prefix test. The trailing separator stops a sibling such as
	 * "99downloadX" from matching. An IOException counts as outside.
	 */
	private boolean isInDownloadDir(File file) {
		try {
			String base = new File(Environment.getExternalStorageDirectory(),
					"99download").getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sets isDownloadFail so the next tap offers a retry, hides the progress views and shows the
	 * error icon for the file type.
	 */
	protected void refreshExceptionView() {
		isDownloadFail = true;
		imageView.setVisibility(View.VISIBLE);
		imageViewShow.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.INVISIBLE);
		loadPlan.setVisibility(View.INVISIBLE);
		int resid = FileUtil.GetInstance().getIconErroResourceId(name);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
		imageView.setImageBitmap(bitmap);
	}

	// 定义handler
	private Handler hand = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			// File.toString returns the path it was built from, so this compares the message's
			// file with the current item's path.
			if (msg.what == 1000
					&& msg.obj.toString().equals(fileDir + name)) {
				File file = (File) (msg.obj);
				int pos = name.lastIndexOf("\\");
				if (pos != -1) {
					name = name.substring(pos + 1);
				}
				titleText.setText(name);
				loadPlan.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				progress.setProgress(0);
				complete = 0;
				loadPlan.setText("0%");

				if (file.getName().endsWith(".png")
						|| file.getName().endsWith(".jpg")
						|| file.getName().endsWith(".bmp")
						|| file.getName().endsWith(".gif")
						|| file.getName().endsWith(".jpeg")
						|| file.getName().endsWith(".PNG")
						|| file.getName().endsWith(".JPG")
						|| file.getName().endsWith(".BMP")
						|| file.getName().endsWith(".GIF")
						|| file.getName().endsWith(".JPEG")) {
					try {
						// Decodes within screenW by screenH. A file that cannot be decoded is
						// deleted, if it is inside the download folder, and shown as failed.
						// Non-image files are passed to openFile as soon as they finish.
						Bitmap bitmap = BitMapUtil.getBitmap(
								file.getAbsolutePath(), screenW, screenH);
						if (bitmap == null) {
							if (isInDownloadDir(file)) {
								file.delete();
							}
							refreshExceptionView();
						} else {
							LogShow.v("loadingPictrueBitmap", "" + bitmap);
							imageView.setVisibility(View.INVISIBLE);
							imageViewShow.setVisibility(View.VISIBLE);

							imageViewShow.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					fileUtil.openFile(new File(file.getAbsolutePath()),
							LoadingPictrueActivity.this);

				}

			} else if (msg.what == 1001) {

				LogShow.v("filename", "file1.getPath()= " + msg.obj.toString()
						+ " == " + fileDir + name);
				if (msg.obj.toString().equals(fileDir + name)) {
					progress.setProgress(complete);
					// With complete 2048 and max 8192, n is 2048 * 100 / 8192 = 25, shown as
					// "25%".
					int n = complete * 100 / max;
					if (n <= 100 && n >= 0) {
						loadPlan.setText(new StringBuilder(
								String.valueOf(n)).append("%").toString());
					}
				}
			} else if (msg.what == 1002) {

				LogShow.v("filename", "file1.getPath()= " + msg.obj.toString()
						+ " == " + fileDir + name);
				// A failure for a file other than the current one is ignored, so it does not mark
				// the item now on screen.
				if (msg.obj.toString().equals(fileDir + name)) {
					refreshExceptionView();

					Toast.makeText(LoadingPictrueActivity.this, "下载链接异常，下载失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
	};

	/**
	 * Puts the screen back into loading state before a retry: placeholder icon, progress bar and
	 * percentage visible.
	 */
	protected void refreshReLoadDownView() {

		imageView.setVisibility(View.VISIBLE);
		imageViewShow.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		loadPlan.setVisibility(View.VISIBLE);
		int resid = FileUtil.GetInstance().getIconResourceId(name);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 用户按下返回键退出当前Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because this always returns true. Only back acts: currentPos -1
		// can never equal a download's position, so a running download aborts and deletes its
		// partial file.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			change = true;
			currentPos = -1;
			finish();

		}
		return true;
	}

	@Override
	protected void onPause() {
		// Pausing sets the shared flag so a running download can stop; onStart clears it again.
		// Because the flag is static, this affects every instance.
		change = true;
		super.onPause();
	}

	/**
	 * There are three cases: a missing file is downloaded, a zero-length file is shown as failed,
	 * and an existing file is posted as done.
	 */
	private void downLoad() {
		obtainUrl();
		File file = new File(
				fileDir + name);
		LogShow.v("tag", file.getAbsolutePath());
		if (!(file.exists())) {
			fileDownLoad();

		} else if (file.length() == 0) {
			refreshExceptionView();

		} else {
			Message msg = Message.obtain(hand, 1000, file);
			hand.sendMessage(msg);
		}
	}

	// activity可以显示的时候调用
	@Override
	protected void onStart() {
		super.onStart();
		change = false;
	}

	/**
	 * For "pic.jpg@u|k7", uri becomes "u|k7", urlKey "k7", fileDir ".../99download/k7/" and name
	 * "pic.jpg". With no '|', lastIndexOf returns -1 and the whole URL part becomes the key. Other
	 * split lengths leave these fields unchanged.
	 */
	public void obtainUrl() {
		String s = shareDownloadURL.get(pos);
		LogShow.v("tag", "s=   " + s);
		final String[] ss = s.split("@");
		if (ss.length == 0) {

			name = ss[0];
			LogShow.v("tag", "s=   " + s);
			Toast.makeText(LoadingPictrueActivity.this, "无下载链接地址",
					Toast.LENGTH_LONG).show();
		} else if (ss.length == 2) {
			uri = ss[1];
			LogShow.v("urlKey", "ss[1] urlKey=   " + ss[1]);
			urlKey = uri.substring(uri.lastIndexOf("|") + 1);
			fileDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/99download/" + urlKey + "/";
			LogShow.v("urlKey", "urlKey end=   " + urlKey);
			name = ss[0];
			LogShow.v("urlKey", "ss[0]  name =   " + ss[0]);
		}
	}

	/**
	 * Updates the position label and title for the new pos. When the file is not on disk yet, it
	 * shows the progress views and placeholder.
	 */
	public void setPictureName() {
		obtainUrl();
		loadPos.setText(new StringBuilder(String.valueOf(pos + 1)).toString());
		int pos = name.lastIndexOf("\\");
		if (pos != -1) {
			name = name.substring(pos + 1);
		}
		titleText.setText(name);
		File file = new File(fileDir + name);
		LogShow.v("tag", file.getAbsolutePath());
		LogShow.v("file", "file =   " + file);
		if (!(file.exists())) {
			loadPlan.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			initImageDefalult();
			initButtomImage();
		} else {
			initButtomImage();
		}

	}

	/**
	 * Enables the arrows by position: both off for a single item, left off at the first item,
	 * right off at the last, both on otherwise.
	 */
	private void initButtomImage() {
		if (size == 1) {
			leftLayout.setEnabled(false);
			leftSlide.setBackgroundResource(R.drawable.left_normal);

			rightLayout.setEnabled(false);
			rightSlide.setBackgroundResource(R.drawable.right_normal);
		} else if (pos == 0) {
			leftLayout.setEnabled(false);
			leftSlide.setBackgroundResource(R.drawable.left_normal);

			rightLayout.setEnabled(true);
			rightSlide.setBackgroundResource(R.drawable.iv_right_click);
		} else if (pos + 1 == size) {
			leftLayout.setEnabled(true);
			leftSlide.setBackgroundResource(R.drawable.iv_left_click);

			rightLayout.setEnabled(false);
			rightSlide.setBackgroundResource(R.drawable.right_normal);
		} else {
			leftLayout.setEnabled(true);
			leftSlide.setBackgroundResource(R.drawable.iv_left_click);

			rightLayout.setEnabled(true);
			rightSlide.setBackgroundResource(R.drawable.iv_right_click);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(LoadingPictrueActivity.this,
					R.string.network_show, Toast.LENGTH_SHORT).show();
			fileUtil.closeAllDilaog();
			handled = true;
		} else {
			handled = gestureDetector.onTouchEvent(event);
		}
		return handled;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if ((e1 != null) && (e2 != null)) {
			float deltaX = e2.getRawX() - e1.getRawX();
			// The left test comes first: deltaX -80 moves to the next item whatever the speed, and
			// so does velocity -500 even when deltaX is +60.
			if (velocityX < -400 || deltaX < -50) {
				nextPicture();
				isOnFlying = true;

			} else if (velocityX > 400 || deltaX > 50) {
				lastPicture();
				isOnFlying = true;
			}
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_UP on a side layout moves one item. Returning true consumes the touch, so later
		// events of the same press keep coming here.
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(LoadingPictrueActivity.this,
					R.string.network_show, Toast.LENGTH_SHORT).show();
			fileUtil.closeAllDilaog();
		} else {
			if (v == leftLayout) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					leftSlide.setBackgroundResource(R.drawable.iv_left_click);
					break;

				case MotionEvent.ACTION_UP:
					leftSlide.setBackgroundResource(R.drawable.iv_left_normal);
					lastPicture();
					break;
				}
			}

			if (v == rightLayout) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rightSlide.setBackgroundResource(R.drawable.iv_right_click);
					break;
				case MotionEvent.ACTION_UP:
					rightSlide
							.setBackgroundResource(R.drawable.iv_right_normal);
					nextPicture();
					break;
				}
			}
		}

		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes every event to the detector before the views get it, so flings over the clickable
		// image views still register. super still dispatches them, which is why isOnFlying is
		// needed.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
