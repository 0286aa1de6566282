package com.melvilor.disk99.activity;

import android.app.Activity;

/**
 * 选择要上传图片的相册
 */
public class UploadPicActivity extends Activity {
}
