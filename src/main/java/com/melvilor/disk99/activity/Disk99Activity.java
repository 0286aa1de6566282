/*
 * Splash screen that prepares local configuration and routes the user to login, registration or
 * the main screen. onCreate starts the splash animation and, after one second, Init starts a
 * worker thread. That thread creates the config directory, copies the app assets into it and then
 * runs loginAutomatic. loginAutomatic chooses a route from the SD card state, the intent action,
 * the saved user name and connectivity, and reports outcomes back through mHandler messages. The
 * handler then opens MainActivityGroup or finishes the splash.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 软件的启动页面
 *
 */
public class Disk99Activity extends Activity {
    /**
     * Message codes for mHandler: online success, login failure, unmounted storage and offline
     * entry.
     */
    private static final int HANDLE_LOGIN_SUCCESS = 0x112;
    private static final int HANDLE_LOGIN_FAIL = 0x113;
    private static final int HANDLE_SDCARD_UNMOUNT = 0x114;
    private static final int HANDLE_LOGIN_NOTONLINE = 0x115;
    /**
     * 4194304 bytes is 4 × 1024 × 1024, or 4 MiB, the minimum heap requested in onCreate.
     */
    private static final int CWJ_HEAP_SIZE = 4194304;
    private AnimationDrawable anim;
    private String sdCardPath = FileUtil.GetInstance().getSDPath();
	/**
	 * Computed once when the activity is built; Init creates it as a directory and CopyAssets
	 * writes the asset files into it.
	 */
	private String configPath = sdCardPath + "/99pan/.99panconf";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtil.GetInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        // Asks the Dalvik runtime for a minimum heap of CWJ_HEAP_SIZE bytes.
        VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
        LogShow.v("JavaLog", "Disk99Activity onCreate start !!!");
        long time1 = System.currentTimeMillis();
        startAnimation();
		long time2 = System.currentTimeMillis();
		LogShow.v("disk99TimeStart", "startAnimation time = " + (time2 - time1));
        Handler handler = new Handler();
        // Init is delayed by 1000 ms, so the splash animation gets to run before the setup work
        // begins.
        handler.postDelayed(new splashhandler(), 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* 监控/拦截/屏蔽返回键 */
        LogShow.v("onKeyDown", "---------" + keyCode + "==4==" + event.getRepeatCount());
        // The body is empty and the method returns true for every key, so every key press,
        // including back, is consumed while the splash shows.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        }
        return true;
    }

    private void startAnimation() {
        ImageView imageView = (ImageView) this.findViewById(R.id.animation);
        // The ImageView's background must be an AnimationDrawable, or this cast throws.
        anim = (AnimationDrawable) imageView.getBackground();

        Handler handler = new Handler();
        // Starting the animation goes through the message queue, so anim.start runs after onCreate
        // has returned rather than inside it.
        handler.post(mStartAnimation);
    }

    final Runnable mStartAnimation = new Runnable() {

        public void run() {
            animationHandler.sendEmptyMessage(0);
        }

    };

    Handler animationHandler = new Handler() {
        public void handleMessage(Message msg) {
            anim.start();
        }
    };

    class splashhandler implements Runnable {
        public void run() {
            Init();
        }
    }

    public void Init() {
		new Thread() {
			public void run() {
				File configFile = new File(configPath);
				LogShow.v("progress", "pro == " + configFile.exists());
				// mkdirs creates configPath and any missing parents as directories.
				if (!configFile.exists()) {
					configFile.mkdirs();
				}
				long time1 = System.currentTimeMillis();
				// Order matters: the directory exists before assets are copied into it, and both
				// steps come before loginAutomatic passes configPath to InitInstallPath.
				CopyAssets();
				long time2 = System.currentTimeMillis();
				LogShow.v("disk99TimeStart", "CopyAssets time = "
						+ (time2 - time1));
				loginAutomatic();
			}
		}.start();
    }

    /**
     * Runs on the Init worker thread, so long native calls do not block the UI; results reach the
     * UI through mHandler messages.
     */
    protected void loginAutomatic() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
            // With no mounted external storage no login is tried; the handler shows a toast and
            // finishes the splash.
            Message msg = Message.obtain(mHandler, HANDLE_SDCARD_UNMOUNT);
            msg.sendToTarget();
		} else {
			long time1 = System.currentTimeMillis();
            
            final Netstorage netstorage = Netstorage.GetInstance();
			long time2 = System.currentTimeMillis();
			LogShow.v("disk99TimeStart", "get StrIp = " + (time2 - time1));
			time1 = System.currentTimeMillis();
            netstorage.InitInstallPath(configPath,"");
			time2 = System.currentTimeMillis();
			LogShow.v("disk99TimeStart", "InitInstallPath time = "
					+ (time2 - time1));
			SharedPreferences saveUserName = getSharedPreferences(
					"IsSaveLoginName", 0);
			time1 = System.currentTimeMillis();
            // An intent with no action, such as one built with setClass, always goes to
            // LoginActivity. Intents that carry an action go on to the saved-user checks.
            if (getIntent().getAction() == null) {
                // 启动登录页面
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // No "loginUserName" saved in the "IsSaveLoginName" preferences means no stored
                // account, so registration is shown instead of an automatic login.
                if (saveUserName.getString("loginUserName", null) == null) {
                    // 没有保存的用户名,进入注册界面
                    LogShow.v("loginActivity", "首次安装");
                    Intent intent = new Intent();
                    intent.setClass(this, PreRegisterActivity.class);
                    startActivity(intent);
                    finish();
                } else { // 进行自动登录
                    LogShow.v("login", "isConnetWork = " + isConnecting());
                    // Offline path: Login runs on its own thread and is not waited for. The user
                    // name is read right away, and the main screen opens with an empty file list.
                    if (!isConnecting()) {
                        new Thread() {
                            public void run() {
                                netstorage.Login("", "", null, null,
                                        null);
                            }
                        }.start();
                        StringBuffer strUserName = new StringBuffer();
                        netstorage.GetUserName(strUserName);
                        Constant.USER_NAME = strUserName.toString();

                        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
                        // 如果用户手机断网启动 途径启动页面进入到主页面
                        Message msg = Message.obtain(mHandler, HANDLE_LOGIN_NOTONLINE);
                        msg.obj = files;
                        msg.sendToTarget();
                    } else {
                        // 用已保存的账户登陆
                        LogShow.v("loginActivity", "用户已存在");
                        // Online path: Login runs synchronously on this worker thread, and a zero
                        // result counts as success.
                        long lResult = netstorage.Login("", "", null, null,
                                null);
                        LogShow.v("login", "long-----" + Long.toHexString(lResult));
                        if (lResult != 0) {

                            // Long.toHexString yields lowercase hex without leading zeros, so only
                            // the value 0x80000008 matches here and routes to registration; any
                            // other nonzero result routes to LoginActivity.
                            if (Long.toHexString(lResult).equals("80000008")) {
                                // 进入注册
                                Intent intent = new Intent();
                                intent.setClass(this, PreRegisterActivity.class);
                                startActivity(intent);
                            } else {
                                // 进入登录
                                Intent intent = new Intent();
                                intent.setClass(this, LoginActivity.class);
                                startActivity(intent);
                            }
                            // The failure message is sent after the next screen has been started,
                            // so the handler can stop the animation and finish the splash.
                            Message msg = Message
                                    .obtain(mHandler, HANDLE_LOGIN_FAIL);
                            msg.obj = JniResult.getResString(lResult);
                            msg.sendToTarget();
                        } else {
                            StringBuffer strUserName = new StringBuffer();
                            netstorage.GetUserName(strUserName);
                            Constant.USER_NAME = strUserName.toString();
                            // After a successful login, SyncDir runs before the success message,
                            // and the main screen still receives an empty list.
                            netstorage.SyncDir("", 0, 0);
                            final ArrayList<FileInfo> files = new ArrayList<FileInfo>();
                            Message msg = Message.obtain(mHandler,
                                    HANDLE_LOGIN_SUCCESS);
                            msg.obj = files;
                            msg.sendToTarget();
                        }
                    }
                }
				// This timing covers only the saved-user branches, since the LoginActivity branch
				// above does not reach it.
				time2 = System.currentTimeMillis();
				LogShow.v("disk99TimeStart", "Login time = "
						+ (time2 - time1));
            }
		}
	}

    /**
     * Created on the main thread, so the worker's messages are handled there and every toast and
     * activity switch happens on the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_LOGIN_SUCCESS: {
				long time1 = System.currentTimeMillis();
                anim.stop();
				long time2 = System.currentTimeMillis();
				LogShow.v("loadingMydiskData", "anim time = "
						+ (time2 - time1));
                Toast.makeText(Disk99Activity.this, "登录成功!",
                        Toast.LENGTH_LONG).show();
                // The payload is the list built in loginAutomatic; it is passed on under
                // "ReadDirFileInfo", which works because ArrayList is Serializable.
                ArrayList<FileInfo> filesList = (ArrayList<FileInfo>) msg.obj;
                LogShow.v("filesList",filesList.size()+"==="); 
                
                Intent intent = new Intent(Disk99Activity.this, MainActivityGroup.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ReadDirFileInfo", filesList);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();// 登录完成，完成当前页面
                break;
                }
                case HANDLE_LOGIN_FAIL:
                anim.stop();
                String ret = (String) msg.obj;
                // The splash finishes only when JniResult gives a non-null text; with a null text
                // it stays open behind the screen that was already started.
                if (ret != null) {
                    Disk99Activity.this.finish();
                }
                break;
				case HANDLE_SDCARD_UNMOUNT:
				Toast.makeText(Disk99Activity.this,
						"您的sdcard不存在或者已挂载,请检查sdcard状态！",
						Toast.LENGTH_LONG)
						.show();
				Disk99Activity.this.finish();
				break;
                case HANDLE_LOGIN_NOTONLINE: {
                Toast.makeText(Disk99Activity.this, "您的网络不正常，即将离线登陆网盘", Toast.LENGTH_LONG).show();
                ArrayList<FileInfo> filesList1 = (ArrayList<FileInfo>) msg.obj;
                Intent intent = new Intent(Disk99Activity.this, MainActivityGroup.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ReadDirFileInfo", filesList1);
                intent.putExtras(bundle);
                startActivity(intent);
                Disk99Activity.this.finish();// 登录完成，完成当前页面
                break;
                }
            }
        }
    };

    /**
     * 从Assets中读取配置文件
     *
     */
    private void CopyAssets() {
        // Copies every entry at the asset root into configPath, overwriting existing files,
        // because FileOutputStream truncates. A failure on one entry is swallowed and the loop
        // moves on to the next.
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogShow.v("listLength", files.length + "***");
        for (int i = 0; i < files.length; i++) {
            InputStream in = null;
            OutputStream out = null;
            LogShow.v("listLength1", i + "***");
            try {
                in = assetManager.open(files[i]);
                String destFileStr;
                // compareTo returns 0 only for an exact match, so only "root.xml" goes into the
                // local subdirectory, which is created first when missing.
                if (files[i].compareTo("root.xml") == 0) {
                    File localFile = new File(configPath + "/local");
                    if (!localFile.exists()) {
                        localFile.mkdirs();
                    }
                    destFileStr = configPath + "/local/" + files[i];
                } else {
                    destFileStr = configPath + "/" + files[i];
                }
                out = new FileOutputStream(destFileStr);

                copyFile(in, out);
                // The streams are set to null once closed, so the finally block does not close
                // them again; on an exception it closes whichever is still open.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {

            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                }
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 文件拷贝方法
     *
     * @param in
     * @param out
     * @throws IOException
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream; for example, a 2500-byte asset is written as chunks of
        // 1024, 1024 and 452 bytes.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * 判断联网的逻辑方法
     *
     * @return
     */
    public boolean isConnecting() {
        // Returns true only when there is an active network, background data is enabled, and the
        // network type is Wi-Fi or mobile; any other case returns false.
        boolean isConnecting = false;
        ConnectivityManager mConnectivity = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        if (info != null) {
            // 需要同时判断info != null 以及后台数据设置是否开启
            isConnecting = mConnectivity.getBackgroundDataSetting();
            if (isConnecting) {
                int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI
                        || netType == ConnectivityManager.TYPE_MOBILE) {
                    isConnecting = true;
                } else {
                    isConnecting = false;
                }
            }
        } else {
            isConnecting = false;
        }
        return isConnecting;
    }
}
