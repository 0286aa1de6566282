/*
 * Collects the app's shared values in one class with no methods: fixed integer codes for requests,
 * messages, file states, button actions and callback results; string keys and broadcast action
 * names; and public static fields that any code may read or overwrite. The non-final fields form
 * process-wide state with no synchronization, and each keeps the default written here until some
 * code assigns it. Codes are unique only within their own group. For example, versionsUpgrade,
 * REQUEST_UPLOAD_PIC and CALLBACK_MSG_DOWNLOAD all equal 1, so a code has to be read together with
 * the group it came from.
 */
package com.melvilor.disk99.constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.PopupWindow;

public class Constant {

    public final static String ISVERSIONS = "IsVerSIONS";
    public final static int versionsUpgrade = 0x01;//升级程序
    public final static String ISversionsUpdate = "ISversionsUpdate";
    public final static int MonitorPhoto = 0x00;//手机相册扫描


    /**
     * Process-wide references that start null and hold the last Context or Activity stored in
     * them, shared by every caller in the process.
     */
    public static Context _context = null;
    public static Activity myDisk_context = null;
    public static boolean isFromNotification = false;


    /**
     * Like the references above, this starts null and holds whatever Activity was assigned last.
     */
    public static Activity context_loginMonitor = null;//登陆监控

    public final static int SEARCH_OFFSET = 1;//加载所有文件和文件夹偏移量
    public final static int SEARCH_TOP = 10000;
    public final static String SEARCH_PATH_HEAD = "/我的网盘";//搜索路径头
    /**
     * Counter starting at 0; since this class has no methods, it changes only where other code
     * assigns it directly.
     */
    public static int uploadToCancelNum = 0;

    public static boolean IS_TIME_OUT = false;//假超时
    public static int FILELIST_TOTAL = 0;//文件和根目录总数
    /**
     * Both progress values start at 0 and are simply overwritten; nothing here bounds them to a
     * range.
     */
    public static int PROGRESS_DOWN = 0;
    public static int PROGRESS_UPLOAD = 0;
    /**
     * Holds one of the DOWN_TYPE_* codes below; its initial 0 equals DOWN_TYPE_DEFAULT.
     */
    public static int DOWN_TYPE = 0;//下载触发
    public final static int DOWN_TYPE_DEFAULT = 0;
    public final static int DOWN_TYPE_DEL = 1;
    public final static int DOWN_TYPE_CREATE = 2;
    public final static int DOWN_TYPE_CLASSFY = 3;



    /**
     * Starts at 0, which equals CLASS_TYPE_PICTURE, so a read before any assignment selects
     * pictures.
     */
    public static int CLASS_TYPE = 0;//分类
    public final static int CLASS_TYPE_PICTURE = 0;
    public final static int CLASS_TYPE_PICTURE_ITEM = 1;
    public final static int CLASS_TYPE_MUSIC = 2;
    public final static int CLASS_TYPE_VIDEO = 3;
    public final static int CLASS_TYPE_DOCUMENT = 4;


    /**
     * Starts at 0, matching ACTIVITY_TYPE_MYDISK; the values 0 to 5 correspond to the constants
     * that follow.
     */
    public static int ACTIVITY_TYPE = 0;
    public final static int ACTIVITY_TYPE_MYDISK = 0;//网盘
    public final static int ACTIVITY_TYPE_CLASSFY = 1;//分类
    public final static int ACTIVITY_TYPE_SHARE = 2;//分享
    public final static int ACTIVITY_TYPE_SETTING = 3;//设置
    public final static int ACTIVITY_TYPE_MyFriendActivity = 4;//我的好友
    public final static int ACTIVITY_TYPE_MyCommunityActivity = 5;
    /**
     * Non-final page size, 9 by default; a change here affects every later read anywhere in the
     * process.
     */
    public static int FILE_LIST_NUMBER = 9;//每页数据
    /**
     * Holds 300 until some code overwrites it.
     */
    public static int HEIGHT = 300;//屏幕高度
    /**
     * Same string as ACTIVITY_BROADCAST_DISK further down, so both names yield the same action.
     */
    public static String ACTIVITY_BROADCASTRECIVER = "MYDISKACTIVITY";
    public static boolean IsRefreshDisk = false;
    /**
     * Starts as an empty string rather than null, so string methods called on it work before any
     * assignment.
     */
    public static String SaveClassfyPath = "";//查看大图所在的文件夹路径
    public static boolean IsRefreshShare = false;//是否刷新分享
    public static boolean IsRefreshUnloading= false;
    public static boolean CheckPictrue = false;//是否选择图片

    /**
     * 请求码
     */
    public final static int REQUEST_UPLOAD_PIC = 0x01;
    /**
     * Together with REQUEST_UPLOAD_PIC above, the request codes 1 to 5 are distinct, so a result
     * handler can tell the five sources apart by code alone.
     */
    public final static int REQUEST_UPLOAD_FILE = 0x02;
    public final static int REQUEST_CAMERA = 0x03;//拍照上传
    public final static int REQUEST_SHARE_TO_FRIEND = 0x04;
    public final static int REQUEST_SHARE_TO_COMMINITY = 0x05;


    /**
     * 分类入口
     */
    public final static int CLASSFY_CLICK_FOLDER = 0x11;//打开文件夹
    /**
     * 0x11 is 17 and 0X22 is 34, both outside the 1 to 5 range of the request codes above.
     */
    public final static int CLASSFY_CLICK_FILE = 0X22;//打开文件


    /**
     * These start as empty strings, not null, and stay so until assigned.
     */
    public static String USER_NAME = "";
    public static String SD_USER_PATH = "";
    public static String SD_CAMERA_PATH = "";
    /**
     * Non-final and equal to CreatPhotoDir with a leading slash, so appending it to
     * SEARCH_PATH_HEAD gives "/我的网盘/手机相册".
     */
    public static String PHOTO_ALBUM = "/手机相册";//手机相册
    public final static String CreatPhotoDir = "手机相册";//创建相册文件夹  假相册



    /**
     * 图片路径
     */
    public final static String PIC_FILE = "PICTURE_FILE";
    /**
     * String keys; data stored under one of them is found again only through the identical string,
     * so renaming a key loses access to entries written under the old one.
     */
    public final static String SETTING_INFOS = "Setting_Infos";
    public final static String SETTING_DESTROY = "settinDestroy";
    public final static String MAJOR_USER_NAME = "CyclesInfomation";
    public final static String OVERRIDE_CHOICE = "Override_Choice";
    public final static String LOGIN_USER_NAME = "IsSaveLoginName";//判断是否保存登陆用户名
    public final static String LOGIN_USER_NAME_KEY = "loginUserName";//登陆用户名key
    public final static String OVERRIDE_UPLOAD = "Override_Upload";
    public final static String FRIEND_USER_NAME = "PersonInfomation"; //好友用户名
    public final static String HOT_INFO = "hotInfo";
    public final static String FRIEND_USERINFO = "userInfo";
    public final static String FRIEND_USERINFO_LIST = "userInfo_list";


    public final static String UPLOAD_PIC_INFO = "Upload_Pic_Info";
    public final static String UPLOAD_PIC_FOLDER_NAME = "Upload_Pic_Folder_Name";
    public final static String PASS_UPLOAD = "Pass_Upload";



    /**
     * 分类
     */
    public final static String CLASS_LISTNAME = "class_listName";
    public final static String ISSCANPICTURES = "IsScanPictures";





    /**
     * 查看大图
     */
    public final static String CLASSIFY_PIC_FOLDER_NAME = "Classify_Pic_Folder_Name";
    public final static String CLASSIFY_PIC_FOLDER_POS = "Classify_Pic_Folder_Pos";
    public final static String CLASSIFY_PIC_FOLDER_LIST = "Classify_Pic_Folder_List";


    /**
     * 分享
     */
    public final static String SHARE_FILE_WEB_LINK = "Share_File_Web_Link";
    public final static String SHARE_FILE_DESCRIBE = "Share_File_Describe";
    public final static String SHARE_FILE_INFO = "Share_File_Info";



    /**
     * 刷新
     */
    public final static int STATE_REFRESH_COMMON = 0;//普通刷新
    /**
     * Refresh modes are 0 for the common refresh above and 1 for the special one.
     */
    public final static int STATE_REFRESH_SPICKE = 1;//特殊刷新


    /**
     * 文件状态
     */
    public final static int STATE_FILE_NULL = 0;
    /**
     * With STATE_FILE_NULL = 0 above, the file states run from 0 to 14 with no repeats, and the
     * *_REQUEST states 9 to 14 sit apart from the plain states 1 to 8.
     */
    public final static int STATE_FILE_DOWNLOADING = 1;
    public final static int STATE_FILE_UPLOADING = 2;
    public final static int STATE_FILE_FINISH = 3;
    public final static int STATE_FILE_DOWNLOAD_STOP = 4;
    public final static int STATE_FILE_UPLOAD_STOP = 5;
    public final static int STATE_FILE_DOWNLOAD_WAIT = 6;
    public final static int STATE_FILE_UPLOAD_WAIT = 7;
    public final static int STATE_FILE_SHARE = 8;
    public final static int STATE_FILE_DOWNLOADING_REQUEST = 9;
    public final static int STATE_FILE_DOWNLOAD_STOP_REQUEST = 10;
    public final static int STATE_FILE_DOWNLOAD_CANCEL_REQUEST = 11;
    public final static int STATE_FILE_UPLOADING_REQUEST = 12;
    public final static int STATE_FILE_UPLOAD_STOP_REQUEST = 13;
    public final static int STATE_FILE_UPLOAD_CANCEL_REQUEST = 14;


    /**
     * 按钮操作
     */
    public final static int HANDLE_BUTTON_DROPDOWN = 1;
    /**
     * With DROPDOWN = 1 above, the values run 1, 2 and then 9 to 22, each distinct within the
     * group.
     */
    public final static int HANDLE_BUTTON_PULLUP = 2;
    public final static int HANDLE_BUTTON_DOWNLOAD_CANCEL = 9;
    public final static int HANDLE_BUTTON_DOWNLOAD_PAUSE = 10;
    public final static int HANDLE_BUTTON_DOWNLOAD_CONTINUE = 11;
    public final static int HANDLE_BUTTON_DOWNLOAD_AHEAD = 12;
    public final static int HANDLE_BUTTON_DOWNLOAD_CANCEL_MOMENT = 13;
    public final static int HANDLE_BUTTON_DEL_FILE = 14;
    public final static int HANDLE_BUTTON_UPLOAD_CANCEL = 15;
    public final static int HANDLE_BUTTON_UPLOAD_PAUSE = 16;
    public final static int HANDLE_BUTTON_UPLOAD_CONTINUE = 17;
    public final static int HANDLE_BUTTON_UPLOAD_AHEAD = 18;
    public final static int HANDLE_BUTTON_UPLOAD_CANCEL_MOMENT = 19;
    public final static int HANDLE_BUTTON_RENAME_FILE = 20;
    public final static int HANDLE_BUTTON_SHARE_FILE = 21;
    public final static int HANDLE_CALLBACK_LISTDOWN = 22;


    /**
     * 本地回调结果
     */
    public final static int NATIVE_CALLBACK_DELFILE_SUCCESS = 0;
    /**
     * Results come in success and failure pairs: delete 0/1, rename 3/4, create 6/5 and
     * ready-to-download 7/8.
     */
    public final static int NATIVE_CALLBACK_DELFILE_FAIL = 1;
    public final static int NATIVE_CALLBACK_RENAME_SUCCESS = 3;
    public final static int NATIVE_CALLBACK_RENAME_FAIL = 4;
    public final static int NATIVE_CALLBACK_CREATE_FAIL = 5;
    public final static int NATIVE_CALLBACK_CREATE_SUCCESS = 6;
    public final static int NATIVE_CALLBACK_READY_DOWNING_SECCESS = 7;
    public final static int NATIVE_CALLBACK_READY_DOWNING_ERRO = 8;


    /**
     * 版本更新
     */
    public final static int DOWN_UPDATE_START = 0X02;
    /**
     * Listed out of order but distinct: start 2 above, then error 5, over 3 and progress 4.
     */
    public final static int DOWN_UPDATE_ERRO = 0X05;
    public final static int DOWN_UPDATE_OVER = 0X03;
    public final static int UPLOAD_VERSION_PROGRESS = 0x04;
    public final static String VERSTION_JINPATH = "VERSTION_JINPATHID";


    /**
     * Action name for the progress broadcast, declared beside the extra keys PROGRESS_TYPE,
     * PROGRESS_PROGRESS and PROGRESS_JNIPATH; sender and receiver must use the same strings.
     */
    public final static String PROGRESS_BROADCAST = "com.broadcast.app.PROGRESS";
    public final static String PROGRESS_TYPE = "Progress_Type";
    public final static String PROGRESS_PROGRESS = "Progress_Progress";
    public final static String PROGRESS_JNIPATH = "Progress_Jnipath";

    /**
     * jni初始化环境广播
     */
    public final static String CALLBACK_BROADCAST = "com.broadcast.app.CALLBACK";
    public final static String CALLBACK_RESULT = "CallBack_Result";
    public final static String CALLBACK_MSGID = "CallBack_MsgID";
    /**
     * The message ids 1 to 3 and 12 to 20 are all distinct, so a receiver can switch on the id
     * alone.
     */
    public final static int CALLBACK_MSG_DOWNLOAD = 0X01;//下载服务已准备
    public final static int CALLBACK_MSG_UPLOAD = 0X02;//上传服务已准备
    public final static int CALLBACK_MSG_REFERRALS_NOTICE = 3;//推荐通知
    public final static int CALLBACK_MSG_REFRESH_RELONGIN = 12;//重新登录
    public final static int CALLBACK_MSG_REFRESH_UPLOAD_FAILED = 13;//上传服务上传失败
    public final static int CALLBACK_MSG_REFRESH_UPLOAD_NOT_SORT = 14;//上传服务没有分类失败
    public final static int CALLBACK_MSG_REFRESH_COPYFILE = 15;//复制文件刷新页面
    public final static int CALLBACK_MSG_REFRESH_PICTURE = 16;//手机相册刷新
    public final static int CALLBACK_MSG_REFRESH_PICTURE_1C = 17;//手机相册刷新界面
    public final static int CALLBACK_MSG_REFRESH_UPLOAD_1C = 18;//上传刷新界面

    public final static int CALLBACK_MSG_UpdateVertions = 19;//提示更新
    public final static int CALLBACK_MSG_UpdateVertions_Cancel = 20;//取消更新

    public final static String CALLBACK_FILEPATH = "CallBack_FilePath";//jni传出事件参数

    public final static String CALLBACK_COOKID = "CallBack_CookId";//jni传出事件参数


    /**
     * 进度条
     */
    public static boolean ISReFreshClassfy = false;//是否刷新分类

    /**
     * Single shared dialog slot, null at start; storing a new dialog replaces the reference to any
     * earlier one.
     */
    public static ProgressDialog progressDialog=null;


    /**
     * 分类入口进入
     */
    public final static int CLASSFY_IS_PICTRUE = 0;
    /**
     * With CLASSFY_IS_PICTRUE = 0 above, the two entry kinds are 0 and 1.
     */
    public final static int CLASSFY_ISNOT_PICTURE = 1;


    /**
     * 下载报错
     */
    public final static String DOWNLOAD_URLEXCEPTION = "org.apache.harmony.luni.internal.net.www.protocol.http." +
            "UnknownLengthHttpInputStream";


    /**
     * pop Config
     */
    public static PopupWindow popMenu,popSort,popDelFile,popRange,popClearCach,popLogout;
    /**
     * Like the six popup fields declared just above, this starts null and is shared across the
     * process.
     */
    public static PopupWindow popUpload;
    public final static String NOTIFICATION_BROADCAST = "com.broadcast.app.NOTIFICATION";
    /**
     * The notification cache strings start empty and are overwritten in place.
     */
    public static String NOTIFICAITON_DOWNLOADING_CACHE = "";
    public static String NOTIFICAITON_DOWNLOAD_STOP_CACHE = "";
    public static String NOTIFICAITON_UPLOADING_CACHE = "";
    public static String NOTIFICAITON_UPLOAD_STOP_CACHE = "";
    /**
     * IsConnectedNetwork and IsStateWifi start true; IS_EXIT, IS_LOGOUT, IsStateHandClick and
     * IsUploadUserClick start false.
     */
    public static boolean IS_EXIT = false;
    public static boolean IS_LOGOUT = false;
    public static boolean IsConnectedNetwork = true;
    public static boolean IsStateWifi = true;//默认流量
    public static boolean IsStateHandClick = false;//手动点击事件
    public static boolean IsUploadUserClick = false;//上传用户点击事件


    /**
     * SPICKING
     */
    public final static int SPICKE = 2000;//偏移量
    public final static int SPICK_REFRESH = 2;//特殊刷新


    public final static String READDIR_FILE_INFO = "ReadDirFileInfo";
    public final static String UPLOAD_FILE_INFO = "UploadFileInfo";
    /**
     * MONITOR_LONGIN starts true while MONITOR_PICTURE_SCAN starts false.
     */
    public static boolean MONITOR_LONGIN = true;//初始化完毕
    public static boolean MONITOR_PICTURE_SCAN = false;//初始化完毕

    public static boolean ISLogoutGoing = false;//退出正在进行中

    /**
     * Both start null and are shared by every caller that assigns or reads them.
     */
    public static AlertDialog alertDialogMiss = null;
    public static DialogInterface dilogInterfaceMiss = null;

    public final static String SHARE_INFO = "share_info";
    /**
     * Fixed absolute paths; CachPath ends with a slash so a file name can be appended directly,
     * while DOWNLOAD_PATH needs a separator added first.
     */
    public final static String DOWNLOAD_PATH = "/sdcard/99download";//下载路径
    public final static String ASSETS_PATH_ROOT = "root.xml";//列表路径
    public final static String CachPath = "/sdcard/99pan/";
    public static final String ACTIVITY_BROADCAST_MUSIC = "MUSICACTIVITY";
    public static final String ACTIVITY_BROADCAST_PICTURE = "PICTUREACTIVITY";
    public static final String ACTIVITY_BROADCAST_VIDEO = "VIDEOACTIVITY";
    public static final String ACTIVITY_BROADCAST_DOCUMENT = "DOCUMENTACTIVITY";
    public static final String ACTIVITY_BROADCAST_DISK = "MYDISKACTIVITY";
    /**
     * Fully qualified class name as a string; moving or renaming that class without updating this
     * string breaks any lookup by this name.
     */
    public static final String ACTIVITY_MYDISK = "com.melvilor.disk99.activity.MyDiskActivity";//我的网盘
    /**
     * Logout message codes 1 and 2, distinct from each other.
     */
    public static final int MSG_WHAT_NORMAL_LOGOUT = 0X01;//正常退出
    public static final int MSG_WHAT_FORCED_LOGOUT = 0X02;//强制退出

}
