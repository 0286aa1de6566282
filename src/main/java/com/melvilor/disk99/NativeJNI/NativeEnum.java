/*
 * Flat table of int constants with no methods or state. Most groups are bit flags that can be ORed
 * into one int and tested with &. A few groups are plain codes, such as CONFIG_VALUE_,
 * USER_STATUS_ and the low FILE_TYPE_ values. Several groups repeat another group's values under a
 * second prefix. Some constants reuse a value already taken in their own group, so a number alone
 * does not always name one constant.
 */
package com.melvilor.disk99.NativeJNI;

public class NativeEnum{
	/**
	 * Each RT_ value occupies its own bit, so settings can be ORed into one word and tested with
	 * &. They are not listed in bit order: RT_AUTO_UPDATE (2) and the 1024 and 2048 flags appear
	 * after 0x8000.
	 */
	public final static int RT_PLAY_VOICE                 = 4; //REG_PLAY_VOICE, // 是否播放声音
	public final static int RT_SYSTEM_NOTIFY_POPUP        = 8;// REG_SYSTEM_NOTIFY_POPUP, // 是否弹出系统消息通知?
	public final static int RT_USER_ONLINE_POPUP          = 16;//REG_USER_ONLINE_POPUP, // 好友上线时弹窗?
	public final static int RT_FORBIT_STRANGER_MESSAGE    = 32;//REG_FORBIT_STRANGER_MESSAGE, // 是否不允许陌生人的消息
	public final static int RT_SHOW_MESSAGE_ICON          = 64;//REG_SHOW_MESSAGE_ICON, // 是否显示消息图标
	public final static int RT_SHOW_FRIEND_MGR_ICON       = 128;//REG_SHOW_FRIEND_MGR_ICON, // 是否显示好友列表
	public final static int RT_REMEMBER_PASSWD            = 256;//REG_REMEMBER_PASSWD,      // 是否记住密码
	public final static int RT_REMEMBER_CONFIG            = 512;//REG_REMEMBER_CONFIG,      // 是否自动记忆配置
	/**
	 * From here the RT_ values are written in hex; 0x1000 is 4096, the next bit after 2048.
	 */
	public final static int RT_AUTO_LOGIN                 = 0x1000;//REG_AUTOLOGIN,             // 是否自动登录
	public final static int RT_CLOSE_AUTO_CHECK_FACE      = 0x2000;//REG_CLOSE_AUTO_CHECK_FACE, 
	public final static int RT_CLOSE_HELPER               = 0x4000;//REG_CLOSE_HELPER,
	public final static int RT_HIGH_SPEED_MODE            = 0x8000;//REG_HIGH_SPEED_MODE,        // 高速模式
	
	public final static int RT_AUTO_UPDATE                = 2; // 是否自动更新
	public final static int RT_CLEAN_CACHE_WHEN_EXIT      = 1024; //REG_CLEAN_CACHE_WHEN_EXIT, // 关闭应用程序时自动清理缓存
	public final static int RT_NOTIFY_CLEAN_WHEN_EXIT     = 2048; //REG_NOTIFY_CLEAN_WHEN_EXIT, // 退出时通知清理缓存
	
	public final static int RT_SHOW_HOT_RC = 0x10000;// REG_SHOW_HOT_RC,         // 是否显示热推荐
	public final static int RT_AUTO_START  = 0x400000;//REG_AUTOSTART,            // 是否开机自启
	/**
	 * 0xFFFFDEFF has its top bit set, so it is negative as an int. It also sets every bit above
	 * 0xFFFF, including bits that no RT_ constant names. For example, RT_DEFAULT & RT_AUTO_START
	 * is nonzero, while RT_DEFAULT & RT_REMEMBER_PASSWD is 0.
	 */
	public final static int RT_DEFAULT = 0xFFFFDEFF;// all flags except RT_REMEMBER_PASSWD and RT_CLOSE_AUTO_CHECK_FACE
	
	/**
	 * These bits fill 0x20000 to 0x800000 around RT_AUTO_START (0x400000), so no two RT_ flags
	 * share a bit.
	 */
	public final static int RT_SHOW_WORK_FOLDER_WIZARD  = 0x20000;//REG_SHOW_WORK_FOLDER_WIZARD, // 是否显示工作组文件夹启动向导
	public final static int RT_SHOW_PROMTE_AUTO_START   = 0x40000;//REG_SHOW_PROMTE_AUTO_START,  // 是否显示提示自启动
	public final static int RT_SHOW_PROMTE_CLEAN_ON_WORK_FOLDER   = 0x80000;//REG_SHOW_PROMTE_CLEAN_ON_WORK_FOLDER,  // 是否显示提示工作组文件夹同步，但完成后清理
	public final static int RT_SHOW_ROOT_ON_LOGIN        = 0x200000;//REG_SHOW_ROOT_ON_LOGIN,   // 是否显示自动进入根目录（用于登录后是否自动播放音乐的判断）
	public final static int RT_SHOW_99_FREIND_UI_NORMAL  = 0x100000;//REG_SHOW_99_FREIND_UI_NORMAL,  // 是否显示快速好友的普通的UI界面
	public final static int RT_SHOW_TRAIN_STEP_DLG       = 0x800000;//REG_SHOW_TRAIN_STEP_DLG,       // 展示新手安全引导
	
    /**
     * These are consecutive codes, not bits: 3 equals 1|2, so a bit test cannot tell TOTAL apart
     * from DOWNLOAD plus UPLOAD.
     */
    public final static int CONFIG_VALUE_DOWNLOAD_SPEED = 1;
    public final static int CONFIG_VALUE_UPLOAD_SPEED = 2;
    public final static int CONFIG_VALUE_TOTAL_SPEED = 3;
    public final static int CONFIG_VALUE_UI_TRANSPARENT = 4;
    
    /**
     * -1 has every bit set, so any nonzero op & FILE_OP_ALL is nonzero, while & with FILE_OP_NONE
     * (0) is always 0.
     */
    public final static int 	FILE_OP_ALL            = -1;// 所有操作
    public final static int 	FILE_OP_NONE         = 0;// 无操作
    public final static int 	FILE_OP_DELETE       = 1;// 删除操作
    public final static int 	FILE_OP_SAVE         = 2;// 保存文件
    public final static int 	FILE_OP_UPDATE_INFO  = 8;// 更新信息
    public final static int 	FILE_OP_GET_INFO     = 16;// 获取信息
    public final static int 	FILE_OP_CREATE       = 4; // 新建文件/文件夹
    /**
     * 32|4 = 36 spans two bits, so a copy also passes a bit test for FILE_OP_CREATE (36 & 4 = 4).
     */
    public final static int 	FILE_OP_COPY         = 32|4; // 复制文件
    /**
     * Unlike its neighbours, 100 is not one bit. It is 0x64 = 64|32|4, so it holds every bit of
     * FILE_OP_COPY and FILE_OP_CREATE, and (100 & FILE_OP_COPY) == FILE_OP_COPY.
     */
    public final static int 	FILE_OP_MOVE         = 100; // 移动
    /**
     * 1|128 = 129 carries the FILE_OP_DELETE bit, so a plain delete bit test also matches it.
     */
    public final static int 	FILE_OP_MOVE_DELETE  = FILE_OP_DELETE|128; // 移入回收站
    /**
     * From 0x100 upward, each FILE_OP_ value is a single bit, doubling up to 0x80000.
     */
    public final static int 	FILE_OP_UPLOAD       = 0x100; // 上传
    public final static int 	FILE_OP_DOWNLOAD     = 0x200;// 下载
    public final static int 	FILE_OP_COMPRESS     = 0x400;//压缩
    public final static int 	FILE_OP_DECOMPRESS   = 0x800;// 解压应用
    public final static int 	FILE_OP_SYNCHRONIZE  = 0x1000;// 同步
    public final static int 	FILE_OP_READ         = 0x2000;
    public final static int 	FILE_OP_WRITE        = 0x4000;
    public final static int 	FILE_OP_READ_DIR     = 0x8000;
    public final static int 	FILE_OP_RENAME       = 0x10000;
    public final static int 	FILE_OP_RMDIR        = 0x20000;
    public final static int 	FILE_OP_MKDIR        = 0x40000;
    public final static int 	FILE_OP_SYSTEM_ACCESS = 0x80000;
    /**
     * Each OPERATE_RIGHT_ value equals an OR of ACCESS_RIGHT_ bits defined below. 0x9014 = 0x8000
     * (READ_VERSION_INFO) | 0x1000 (READ_DIR) | 0x10 (READ_DATA) | 0x4 (READ_FILE_INFO, which is
     * also the value of EXECUTE).
     */
    public final static int 	OPERATE_RIGHT_ACCESS_DATA  = 0x9014;// 读数据权限
    /**
     * 0x9014 | ACCESS_RIGHT_COPY (0x40) = 0x9054.
     */
    public final static int 	OPERATE_RIGHT_COPY_FILE    = 0x9054;// 复制权限
    /**
     * 0x3084 = OPERATE_RIGHT_MODIFY_BASE (0x3004) | ACCESS_RIGHT_DELETE (0x80).
     */
    public final static int 	OPERATE_RIGHT_DELETE_FILE  = 0x3084;// 删除原权限
    /**
     * 0x9014 | ACCESS_RIGHT_DOWNLOAD (0x100) = 0x9114.
     */
    public final static int 	OPERATE_RIGHT_DOWNLOAD_FILE= 0x9114;// 下载权限
    /**
     * 0x3004 = OPERATE_RIGHT_READ_BASE (0x1004) | ACCESS_RIGHT_UPDATE_FILE_INFO (0x2000).
     */
    public final static int 	OPERATE_RIGHT_MODIFY_BASE  = 0x3004;//（删除权限）
    /**
     * 0x7624 = 0x4000 (VERSION_MANAGE) | 0x2000 (UPDATE_FILE_INFO) | 0x1000 (READ_DIR) | 0x400
     * (CREATE_NEW_VERSION) | 0x200 (CREATE_BASE_VERSION) | 0x20 (RENAME) | 0x4.
     */
    public final static int 	OPERATE_RIGHT_MODIFY_FILE  = 0x7624;
    /**
     * OPERATE_RIGHT_ACCESS_DATA | ACCESS_RIGHT_OPEN_FOR_STREAM_MEDIA: 0x9014 | 0x10000 = 0x19014.
     */
    public final static int 	OPERATE_RIGHT_OPEN_FILE      = 0x19014;// 打开文件
    /**
     * 0x29154 = ACCESS_DATA | COPY (0x40) | DOWNLOAD (0x100) | ACCESS_RIGHT_PROTECT_FILE
     * (0x20000), so it holds every bit of OPERATE_RIGHT_COPY_FILE and OPERATE_RIGHT_DOWNLOAD_FILE.
     */
    public final static int 	OPERATE_RIGHT_PROTECT_FILE = 0x29154;// 安全文件操作
    /**
     * 0x1004 = ACCESS_RIGHT_READ_DIR (0x1000) | 0x4, and every OPERATE_RIGHT_ value in this group
     * contains both of these bits.
     */
    public final static int 	OPERATE_RIGHT_READ_BASE    = 0x1004;// 读基础权限（包括获取文件路由，获取权限，查看文件列表等）
    /**
     * 0x1024 = OPERATE_RIGHT_READ_BASE | ACCESS_RIGHT_RENAME (0x20).
     */
    public final static int 	OPERATE_RIGHT_RENAME_FILE  = 0x1024;// 重命名
    /**
     * 0x3A04 = 0x2000 (UPDATE_FILE_INFO) | 0x1000 (READ_DIR) | 0x800 (CREATE_FILE) | 0x200
     * (CREATE_BASE_VERSION) | 0x4.
     */
    public final static int 	OPERATE_RIGHT_UPLOAD_FILE  = 0x3A04;// 上传

    /**
     * After NONE (0), the statuses are single bits from 1 to 64. NS_USER_STATUS_MAX (0xFFFF)
     * covers the low 16 bits, so it contains every one of them.
     */
    public final static int    NS_USER_STATUS_NONE                     = 0;
    public final static int    NS_USER_STATUS_INVALIDE                   = 1;
    public final static int    NS_USER_STATUS_NOTACTIVE                 = 2;
    public final static int    NS_USER_STATUS_VALIDE                    = 4;
    public final static int    NS_USER_STATUS_NOTHEALTHY                 = 8;
    public final static int    NS_USER_STATUS_NOSHARE_MASK             = 16;
    public final static int    NS_USER_STATUS_NOLOGIN_MASK             = 32;
    public final static int    NS_USER_STATUS_FROZEN                     = 64;
    public final static int    NS_USER_STATUS_MAX                      = 0xFFFF;


    // 常见的文件类型
    public final static int 	FILE_TYPE_MAX                       = -1;
    /**
     * Values 0 to 3 are consecutive codes, not bits: SYS_DIR (3) equals DIRECTORY | SYSTEM, so a
     * bit test for DIRECTORY also matches SYS_DIR.
     */
    public final static int 	FILE_TYPE_FILE                      = 0;       // 文件
    public final static int 	FILE_TYPE_DIRECTORY                 = 1;       // 文件夹
    public final static int 	FILE_TYPE_SYSTEM                    = 2;       // 系统文件
    public final static int 	FILE_TYPE_SYS_DIR                   = 3;       // 系统子目录
    public final static int 	FILE_TYPE_SHARE                     = 4;         // 网络邻居共享
    public final static int 	FILE_TYPE_UNDEFINE                  = 16;
    public final static int 	FILE_TYPE_VIRTUAL                   = 8;
    /**
     * ~0xe clears bits 2, 4 and 8 and keeps the rest. SYS_DIR (3) becomes 1 (DIRECTORY), and
     * SYSTEM, SHARE and VIRTUAL become 0 (FILE). UNDEFINE (16), LINK (0x20) and higher bits pass
     * through unchanged.
     */
    public final static int 	FILE_TYPE_COPY_MASK                 = ~0xe;
    public final static int 	FILE_TYPE_LINK                      = 0x20; //可获取链接
    public final static int 	FILE_TYPE_FAVORITE                  = 0x40;
    public final static int 	FILE_TYPE_RECOMMAND                 = 0x80;
    public final static int 	FILE_TYPE_RECYCLE                   = 0x100;

    /**
     * Renew options are ORed bits starting at 0x2; APP_FS_RENEW_NONE (0) means no option is set.
     */
    public final static int 	APP_FS_RENEW_NONE               = 0x0;// 不刷新
    public final static int 	APP_FS_RENEW_RECURSIVE          = 0x2; // 同步刷新 resync
    public final static int 	APP_FS_RENEW_STOP_WHEN_LATEST   = 0x4;// 变化则返回
    public final static int 	APP_FS_RENEW_PATH_UPRIGHTLY     = 0x8;//无论
    public final static int 	APP_FS_RENEW_FORCE_REFRESH_DIR  = 0x10;//强制

    
    public final static int OPEN_FLAG_DEFAULT = 0;
    public final static int OPEN_FLAG_ASYNCHRONISM = 0x1;
    public final static int OPEN_FLAG_LOCAL = 0x2;
    public final static int OPEN_FLAG_STREAM = 0x8;
    public final static int OPEN_FLAG_IGNORE_UNAVAILABLE = 0x4;
    public final static int OPEN_FLAG_FORCE = 0x20;
    /**
     * 0x26 is not one bit: it is FORCE (0x20) | IGNORE_UNAVAILABLE (0x4) | LOCAL (0x2), so setting
     * SAVE also sets those three.
     */
    public final static int OPEN_FLAG_SAVE = 0x26;
    public final static int OPEN_FLAG_GET_VERSION_NUMBER = 0x10;
    public final static int OPEN_FLAG_THUMBNAIL = 0x40;
    public final static int OPEN_FLAG_DOWNLOAD = 0x80;
    public final static int OPEN_FLAG_OVERWRITE = 0x100;
    public final static int OPEN_FLAG_AUTO_RENAME = 0x200;
    public final static int OPEN_FLAG_UPDATE_LOCAL_DATA = 0x400;
    
    /**
     * Each APP_OPEN_ value equals the OPEN_FLAG_ constant with the same suffix above; for example,
     * APP_OPEN_FLAG_SAVE is also 0x26.
     */
    public final static int APP_OPEN_DEFAULT = 0;
    public final static int APP_OPEN_LOCAL = 0x2;
    public final static int APP_OPEN_FLAG_STREAM = 0x8;
    public final static int APP_OPEN_FLAG_UPDATE_LOCAL_DATA = 0x400;
    public final static int APP_OPEN_IGNORE_UNAVAILABLE = 0x4;
    public final static int APP_OPEN_FLAG_FORCE = 0x20;
    public final static int APP_OPEN_FLAG_SAVE = 0x26;
    public final static int APP_OPEN_FLAG_GET_VERSION_NUMBER = 0x10;
    public final static int APP_OPEN_FLAG_THUMBNAIL = 0x40;
    public final static int APP_OPEN_FLAG_DOWNLOAD = 0x80;
    public final static int APP_OPEN_FLAG_OVERWRITE = 0x100;
    public final static int APP_OPEN_FLAG_AUTO_RENAME = 0x200;
    
    
    /**
     * RESUME_ flags are distinct single bits from 0x1 to 0x40, so RESUME_DOWNLOAD |
     * RESUME_ASYNCHRONISM gives 0x6 with no overlap.
     */
    public final static int RESUME_DEFAULT = 0;
    public final static int RESUME_NOT_OVERWRITE = 0x10;
    public final static int RESUME_CANCEL        = 0x20;
    public final static int RESUME_PREPARE       = 0x1;
    public final static int RESUME_TRANSFER      = 0x40;
    public final static int RESUME_ASYNCHRONISM  = 0x2;
    public final static int RESUME_DOWNLOAD      = 0x4;
    public final static int RESUME_UPLOAD        = 0x8;
    
    public final static int REMOVE_FILE_NONE = 0;
    public final static int REMOVE_FILE_CAN_UNDO = 0x1;
    public final static int REMOVE_FILE_RECURSIVE = 0x2;
    /**
     * Set from REMOVE_FILE_CAN_UNDO, so it equals 1. ORing in REMOVE_FILE_RECURSIVE gives 3.
     */
    public final static int REMOVE_FILE_DEFAULT = REMOVE_FILE_CAN_UNDO;
    
    /**
     * SYSTEM and NONE are both 0, so no value can tell them apart, and & with either is always 0.
     */
    public final static int ACCESS_RIGHT_SYSTEM      = 0;
    public final static int ACCESS_RIGHT_NONE        = 0;
    public final static int ACCESS_RIGHT_READ        = 1;
    public final static int ACCESS_RIGHT_WRITE       = 2;
    /**
     * EXECUTE and READ_FILE_INFO share 4, so a rights word with that bit passes a test for both
     * names.
     */
    public final static int ACCESS_RIGHT_EXECUTE     = 4;
    public final static int ACCESS_RIGHT_READ_FILE_INFO = 4;
    /**
     * The remaining rights are distinct single bits, listed out of order, from 16 up to 0x20000.
     */
    public final static int ACCESS_RIGHT_READ_DATA   = 16;
    public final static int ACCESS_RIGHT_UPDATE_FILE_INFO = 8192;
    public final static int ACCESS_RIGHT_READ_VERSION_INFO = 32768;
    public final static int ACCESS_RIGHT_PROTECT_FILE = 131072;
    public final static int ACCESS_RIGHT_VERSION_MANAGE = 16384;
    public final static int ACCESS_RIGHT_DELETE      = 128;
    public final static int ACCESS_RIGHT_CREATE_NEW_VERSION = 1024;
    public final static int ACCESS_RIGHT_CREATE_BASE_VERSION = 512;
    public final static int ACCESS_RIGHT_CREATE_FILE = 2048;
    public final static int ACCESS_RIGHT_RENAME      = 32;
    public final static int ACCESS_RIGHT_OPEN_FOR_STREAM_MEDIA = 0x10000;
    public final static int ACCESS_RIGHT_COPY        = 64;
    public final static int ACCESS_RIGHT_DOWNLOAD    = 256;
    public final static int ACCESS_RIGHT_READ_DIR    = 4096;

    /**
     * 255 is 0xFF, which contains every other SHARE_OPER_ bit from 1 to 16 (255 & SHARE_OPER_NEW =
     * 2), so only == isolates NONE.
     */
    public final static int SHARE_OPER_NONE        =   255;
    public final static int SHARE_OPER_ORIGIN      =   1;
    public final static int SHARE_OPER_NEW         =   2;
    public final static int SHARE_OPER_UPDATE_ATTR =   4;
    public final static int SHARE_OPER_UPDATE_DATA =   8;
    public final static int SHARE_OPER_DELETE      =   16;

    /**
     * 0x2 fills the gap between 0x1 and 0x4; through PROGRESS_STATUS_CHG, each NS_EVENT_ value is
     * a distinct bit.
     */
    public final static int NS_EVENT_STORAGE_FS_UPDATE		   = 2;   // 存储服务文件系统发生了变化
    public final static int NS_EVENT_NONE                        = 0x0;
    public final static int NS_EVENT_REGISTER_CALLBACK           = 0x1;
    public final static int NS_EVENT_REPORT                      = 0x4;
    public final static int NS_EVENT_SYNC_CONFLICT               = 0x8;
    public final static int NS_EVENT_FILE_PENDED                 = 0x10;
    public final static int NS_EVENT_ATTR_CHANGE                 = 0x20;
    public final static int NS_EVENT_CACHE_STATUS_CHG            = 0x40;
    public final static int NS_EVENT_UPLOAD_AUTHORIZE            = 0x80;
    public final static int NS_EVENT_LOGIN_STATUS_CHG            = 0x100;
    public final static int NS_EVENT_DATA_AVAILABLE_NOTIFY       = 0x1000;
    public final static int NS_EVENT_INTEREST_SVR_ADDR_MISMATCH  = 0x800;
    public final static int NS_EVENT_USER_SVR_FS_UPDATE     = 0x200;
    public final static int NS_EVENT_SVR_BACKUP_TASK             = 0x400;
    public final static int NS_EVENT_SVR_BACKUP_TASK_REPORT      = 0x2000;
    public final static int NS_EVENT_SVR_ASYNC_TASK              = 0x8000;
    public final static int NS_EVENT_USER_TO_USER_MSG            = 0x4000;
    public final static int NS_EVENT_PROGRESS_STATUS_CHG         = 0x10000;
    
    /**
     * This reuses 0x8000 from NS_EVENT_SVR_ASYNC_TASK, so the two cannot be told apart. A switch
     * on event type cannot list both as case labels, because Java rejects duplicate constants.
     */
    public final static int NS_EVENT_WORK_FOLDER_MODIFY   = 0x8000;
    public final static int NS_EVENT_DATA_MIGRATION_REQUIRED = 0x20000;
    public final static int NS_EVENT_DATA_LOCATION_MISS          = 0x40000;
    public final static int NS_EVENT_REQUEST_INPUT_VALIDATE_CODE = 0x80000;

	public final static int NS_EVENT_LOCAL_DATA_READY  = 0x100000;
    public final static int NS_EVENT_DATA_SVR_OP_NOTIFY = 0x400000;
    public final static int NS_EVENT_SVR_CHANGED         = 0x800000;

	public final static int NS_EVENT_SYNC_FS_STATUS = 0x1000000;
	/**
	 * This reuses 0x800000 from NS_EVENT_SVR_CHANGED, with the same effect on comparisons and
	 * switch labels.
	 */
	public final static int NS_EVENT_WORK_FOLDER_STATUS = 0x800000;
	
	/**
	 * -1 sets every bit, so it matches every event type under &.
	 */
	public final static int NS_EVENT_ALL = -1;

    /**
     * MEM (1) and SERIALIZE (4) are separate bits, so ORing them gives 5 with both still
     * recoverable.
     */
    public final static int NS_EVENT_LC_LEVEL_NONE       = 0;// 无影响
    public final static int NS_EVENT_LC_LEVEL_MEM        = 1;// 影响内存
    public final static int NS_EVENT_LC_LEVEL_SERIALIZE  = 4;// 影响持久存储
  
    /**
     * Same value as OPEN_FLAG_ASYNCHRONISM (0x1).
     */
    public final static int PP_OPEN_ASYNCHRONISM = 0x1;
	/**
	 * These are single bits from 0x20 to 0x800, so PP_SHCONTF_FOLDERS | APP_SHCONTF_NONFOLDERS
	 * gives 0x60.
	 */
	public final static int PP_SHCONTF_FOLDERS = 0x0020;
    public final static int APP_SHCONTF_NONFOLDERS = 0x0040;      // Only want non-folders 
    public final static int APP_SHCONTF_INCLUDEHIDDEN = 0x0080;      // Include hidden files 
    public final static int APP_SHCONTF_INIT_ON_FIRST_NEXT = 0x0100;      // Allow the caller to call next right away. 
    public final static int APP_SHCONTF_NETPRINTERSRCH = 0x0200;
    public final static int APP_SHCONTF_SHAREABLE = 0x0400;
    public final static int APP_SHCONTF_STORAGE = 0x0800;

    /**
     * APP_FILE_OP_ repeats the FILE_OP_ values one for one through SYNCHRONIZE, including MOVE as
     * 100 (64|32|4) and MOVE_DELETE as 129, so the same bit overlaps hold.
     */
    public final static int 	APP_FILE_OP_ALL            = -1;// 所有操作
    public final static int 	APP_FILE_OP_NONE         = 0;// 无操作
    public final static int 	APP_FILE_OP_DELETE       = 1;// 删除操作
    public final static int 	APP_FILE_OP_SAVE         = 2;// 保存文件
    public final static int 	APP_FILE_OP_UPDATE_INFO  = 8;// 更新信息
    public final static int 	APP_FILE_OP_GET_INFO     = 16;// 获取信息
    public final static int 	APP_FILE_OP_CREATE       = 4; // 新建文件/文件夹
    public final static int 	APP_FILE_OP_COPY         = 32|4; // 复制文件
    public final static int 	APP_FILE_OP_MOVE         = 100; // 移动
    public final static int 	APP_FILE_OP_MOVE_DELETE  = APP_FILE_OP_DELETE|128; // 移入回收站
    public final static int 	APP_FILE_OP_UPLOAD       = 0x100; // 上传
    public final static int 	APP_FILE_OP_DOWNLOAD     = 0x200;// 下载
    public final static int 	APP_FILE_OP_COMPRESS     = 0x400;//压缩
    public final static int 	APP_FILE_OP_DECOMPRESS   = 0x800;// 解压应用
    public final static int 	APP_FILE_OP_SYNCHRONIZE  = 0x1000;// 同步
    /**
     * Locations are single bits above 0 (none), so several fit in one value, for example 0x1 | 0x4
     * = 0x5.
     */
    public final static int NS_NET_LOCATION_NONE		 = 0x0;//无 、未知
	public final static int NS_NET_LOCATION_TELECOM		 = 0x1;//中国电信
	public final static int NS_NET_LOCATION_UNICOM		 = 0x2;//中国联通
	public final static int NS_NET_LOCATION_CERNET		 = 0x4;//教育网
	public final static int NS_NET_LOCATION_ENTERPRISE	 = 0x8;//企业内部网络
    
    /**
     * Share types are bits 1 to 16, and SHARE_TYPE_NO (255) contains all of them, so only == tells
     * it apart.
     */
    public final static int SHARE_TYPE_FRIEND                    = 1;// 好友分享
    public final static int SHARE_TYPE_SINGLE                    = 2;// 单独分享
    public final static int SHARE_TYPE_PUBLIC                    = 4;// 赛富托分享
    public final static int SHARE_TYPE_LINK                      = 8;//链接分享
    public final static int SHARE_TYPE_COMMUNITY                    = 16;// 小组分享
    public final static int SHARE_TYPE_NO                       = 255;// 不分享
    
    /**
     * These are plain codes 0 to 2, not flags; ONLINE | OFFLINE would give 3, which is no defined
     * status.
     */
    public final static int USER_STATUS_NONE = 0; // 未知状态
    public final static int USER_STATUS_ONLINE = 1; // 用户在线
    public final static int USER_STATUS_OFFLINE = 2; // 用户离线

    /**
     * LOGIN_UNKNOWN is -1 with every bit set, so it passes a bit test for each of the other
     * states, which are single bits from 1 to 16.
     */
    public final static int LOGIN_UNKNOWN = -1;
    public final static int NONE_LOGIN = 1;
    public final static int LOCAL_LOGIN = 2;
    public final static int REMOTE_LOGIN = 4;
    public final static int FORCE_DISCONNECT_LOGIN = 8;
    public final static int FORCE_KICKED_OUT = 16;
    
}
